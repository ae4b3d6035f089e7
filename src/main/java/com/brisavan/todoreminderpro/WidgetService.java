/*
 * Supplies the RemoteViewsFactory for the app's collection widget. Each request builds a new
 * TaskWidgetFactory from the application context and the request's intent.
 */
package com.brisavan.todoreminderpro;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new TaskWidgetFactory(this.getApplicationContext(), intent);
    }
}
