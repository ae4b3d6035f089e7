/*
 * One-shot listener that reacts only to the first attach of the view it is registered on.
 */
package app.ui;

import android.view.View;

import java.util.WeakHashMap;

import app.support.ViewMaps;
import app.support.ViewSupport;

public final class AttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View v) {
        // Removing itself first means ViewSupport.onAttached runs once per registration, even when
        // the view is attached again later.
        v.removeOnAttachStateChangeListener(this);
        WeakHashMap map = ViewMaps.map;
        ViewSupport.onAttached(v);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
