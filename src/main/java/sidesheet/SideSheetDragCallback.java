/*
 * Drives horizontal dragging of a side sheet for a view drag helper and reads and updates state
 * held in SideSheetBehavior. A view is captured only when it is the sheet view in behavior.o and
 * behavior.h is not 1. Horizontal movement is bounded between the delegate's minimum offset and
 * behavior.m, while vertical movement is locked to the view's current top. While the sheet moves,
 * the content child's right margin follows the sheet's left edge. On release, the velocity and
 * position pick state 3 or 5, which is passed to behavior.t to settle.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.i_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import drag.DragCallback;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

import numbers.MathHelper;

import support.Delegate;

public final class SideSheetDragCallback extends DragCallback {
    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(final SideSheetBehavior behavior){
        super();
        this.behavior = behavior;
    }

    @Override 
    public final void onViewDragStateChanged(int newState) {
        // Entering drag state 1 is forwarded to the behavior only when its g flag is set.
        if (newState == 1 && behavior.g) {
            behavior.s(1);
        }
    }

    @Override 
    public final void onViewPositionChanged(View changedView, int left, int top) {
        // The content child is held weakly and may already be cleared, so a null result skips the
        // margin update.
        Reference weakReference = behavior.p;
        View contentChild = weakReference != null ? (View) weakReference.get() : null;
        if (contentChild != null) {
            ViewGroup.MarginLayoutParams contentMarginLayoutParams = (ViewGroup.MarginLayoutParams) contentChild.getLayoutParams();
            if (contentMarginLayoutParams != null) {
                Delegate calculator = behavior.a;
                int transformedLeft = changedView.getLeft();
                changedView.getRight();
                int innerMargin = ((SideSheetBehavior) calculator.target).m;
                // The margin grows as the sheet moves left of m: with m = 300 and left = 120 the
                // right margin becomes 180. When left is past m, the margin keeps its old value.
                if (transformedLeft <= innerMargin) {
                    contentMarginLayoutParams.rightMargin = innerMargin - transformedLeft;
                }
                contentChild.setLayoutParams(contentMarginLayoutParams);
            }
        }
        Set callbacks = behavior.t;
        if (!callbacks.isEmpty()) {
            Delegate calculator = behavior.a;
            calculator.getMaxOffset();
            calculator.getMinOffset();
            Iterator it = callbacks.iterator();
            if (it.hasNext()) {
                i_2.y(it.next());
                throw null;
            }
        }
    }

    @Override
    public final void onViewReleased(View child, float xVelocity, float yVelocity) {
        int calculateTargetState;
        Delegate delegate = behavior.a;
        delegate.getClass();
        // Any leftward velocity settles to state 3 at once.
        if (xVelocity < 0.0f) {
            calculateTargetState = 3;
        } else if (Math.abs(((SideSheetBehavior) delegate.target).k * xVelocity + child.getRight()) > 0.5f) {
            boolean isFling = (Math.abs(xVelocity) > Math.abs(yVelocity)) && yVelocity > 500;
            calculateTargetState = (isFling || child.getLeft() > (delegate.getMaxOffset() - delegate.getMinOffset()) / 2) ? 5 : 3;
        } else if (xVelocity == 0.0f || !(Math.abs(xVelocity) > Math.abs(yVelocity))) {
            // settle towards whichever offset is nearer
            int currentLeft = child.getLeft();
            // A slow or mostly vertical release settles to the nearer offset: with left 100, min 0
            // and max 600, |100| < |-500| gives 3.
            if (Math.abs(currentLeft - delegate.getMinOffset()) < Math.abs(currentLeft - delegate.getMaxOffset())) {
                calculateTargetState = 3;
            } else {
                calculateTargetState = 5;
            }
        } else {
            // A mostly horizontal, non-negative release that fails the projection test settles to
            // 5.
            calculateTargetState = 5;
        }
        behavior.t(calculateTargetState, child, true);
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        SideSheetBehavior behavior = this.behavior;
        // No new capture while the behavior is in state 1.
        if (behavior.h == 1) {
            return false;
        }
        return behavior.o != null && behavior.o.get() == child;
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        SideSheetBehavior behavior = this.behavior;
        // Passes the minimum offset as the lower bound and behavior.m as the upper bound, so the
        // same m limits both the clamp and the drag range.
        return MathHelper.clamp(
                left,
                behavior.a.getMinOffset(),
                behavior.m);
    }

    @Override
    public final int clampViewPositionVertical(View child, int i) {
        // Returning the current top keeps the sheet from moving vertically.
        return child.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return behavior.m;
    }
}
