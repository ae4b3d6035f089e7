/*
 * Holds one process-wide TaskProvider built from the application context. It copies that context
 * into the parent's field and then runs the parent's init.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaskProvider_
    extends TaskProvider
{

    private Context context_;
    private Object rootFragment_;

    private TaskProvider_(Context context) {
        super();
        context_ = context;
    }

    private TaskProvider_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static TaskProvider_ instance_;

    /**
     * Only the first call's context is used, and later calls return the same instance. The
     * view-change notifier is set to null during setup and restored afterwards.
     */
    public static TaskProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TaskProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        init();
    }

}
