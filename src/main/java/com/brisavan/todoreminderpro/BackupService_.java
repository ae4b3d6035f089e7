/*
 * Wires up BackupService: each getInstance_ call builds a new instance, sets its task provider and
 * context from the given context, then runs init(). rebind repeats the same wiring with a new
 * context, recreating storage, database and alarm manager.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;

public final class BackupService_
    extends BackupService
{


    private Context appContext;
    private Object rootFragment;

    private BackupService_(Context context) {
        appContext = context;
        init_();
    }

    private BackupService_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static BackupService_ getInstance_(Context context) {
        return new BackupService_(context);
    }

    public static BackupService_ getInstance_(Context context, Object rootFragment) {
        return new BackupService_(context, rootFragment);
    }

    private void init_() {
        taskProvider = TaskProvider_.getInstance_(appContext);
        // Assigned before init() because init() reads context to build its dependencies.
        context = appContext;
        init();
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
