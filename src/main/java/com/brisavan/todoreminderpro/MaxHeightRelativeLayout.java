/*
 * Caps a RelativeLayout's measured height at a value given in dp.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that is never taller than the height set in dp.
 */
public class MaxHeightRelativeLayout extends RelativeLayout {
    /**
     * -1 means no cap, which holds until setMaxHeightDp is called.
     */
    private int maxHeightPx = -1;

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeightDp(int maxHeightDp) {
        // The conversion uses the display density: 200 dp at density 2.0 gives 400 px.
        // requestLayout makes the new cap take effect.
        maxHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeightDp, getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeightPx >= 0) {
            // Replaces the parent's height spec entirely, so the layout may measure up to the cap
            // even where the parent offered less.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
