/*
 * Applies a requested state to a side sheet as a view command. States 1 and 2 are refused with an
 * IllegalArgumentException. Any other state goes straight to behavior.s when the sheet view is
 * absent. Otherwise a StateRunnable performs it, posted to the view when a layout pass is pending,
 * or run at once.
 */
package sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import commands.ViewCommand;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import strings.StringHelper;

import tasks.StateRunnable;

import views.AttachHelper;
import views.ViewHelper;

public final class SideSheetStateSetter implements ViewCommand {

    public final SideSheetBehavior behavior;

    public final int state;

    public SideSheetStateSetter(SideSheetBehavior behavior, int state){
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View view) {
        final SideSheetBehavior behavior = this.behavior;
        behavior.getClass();
        int state = this.state;
        // States 1 and 2 fall through to the exception below; every other value is handled and
        // returns true.
        if (state != 1) {
            if (state != 2) {
                int targetState;
                Reference weakReference;
                targetState = state;
                weakReference = behavior.o;
                // Without a live sheet view there is nothing to animate, so only the state is
                // recorded through s.
                if (weakReference == null || weakReference.get() == null) {
                    behavior.s(targetState);
                }
                else {
                    View child = (View) behavior.o.get();
                    final StateRunnable settleRunnable = new StateRunnable(behavior, targetState, 1);
                    ViewParent parent = child.getParent();
                    boolean shouldPost = false;
                    if (parent != null && parent.isLayoutRequested()) {
                        WeakHashMap weakMap = ViewHelper.viewMap;
                        // Posting is chosen only when the parent has a layout pending and the
                        // child is attached, so the runnable runs after that layout pass; in every
                        // other case it runs synchronously.
                        if (AttachHelper.isAttachedToWindow(child)) {
                            shouldPost = true;
                        }
                    }
                    // wait for the pending layout pass before settling
                    if (shouldPost) {
                        child.post(settleRunnable);
                    }
                    else {
                        settleRunnable.run();
                    }
                }
                return true;
            }
        }
        // The message names DRAGGING for 1 and SETTLING for 2.
        throw new IllegalArgumentException(StringHelper.concat(new StringBuilder("STATE_"), state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
    }
}
