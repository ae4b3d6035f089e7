/*
 * Handles left swipe-to-delete on RecyclerView rows. While a row slides, onChildDraw paints a red
 * strip with a delete icon into the gap it leaves on the right, and a finished swipe passes the
 * row's adapter position to the SwipeActionHandler given at construction.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class DeleteSwipeCallback extends ItemTouchHelper.SimpleCallback {
  public final Context context;
  /**
   * Reused for the red background on every frame; the clearing branch makes its own Paint so this
   * one never picks up the CLEAR transfer mode.
   */
  public final Paint paint = new Paint();
  public final SwipeActionHandler swipeListener;

  public DeleteSwipeCallback(Context context, MainActions mainActivity) {
    // Dragging is off and only leftward swipes are allowed.
    super(0, ItemTouchHelper.LEFT);
    this.context = context;
    this.swipeListener = mainActivity;
  }

  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    return false;
  }

  // Date header rows (view type 0) don't swipe.
  @Override
  public final int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    return viewHolder.getItemViewType() == 0 ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // Nothing else happens here; removing the row or bringing it back is up to the handler.
    swipeListener.onTaskSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    View view = viewHolder.itemView;
    float width = (view.getRight() - view.getLeft());
    float height = (view.getBottom() - view.getTop());
    boolean flag = false;
    // True only when the row rests at offset 0 and is not being dragged; the strip is then cleared
    // instead of painted red.
    if (dX == 0.0f && !isCurrentlyActive) {
      flag = true;
    }
    float paddingRight = dX;
    float halfWidth = 0.5f * width;
    // The offset is capped at half the row width, while a left swipe gives a negative dX that
    // passes through unchanged. Example: width 400 caps at 200, and dX -120 stays -120.
    paddingRight = Math.min(paddingRight, halfWidth);
    if (paddingRight > halfWidth) {
      paddingRight = halfWidth;
    }
    if (paddingRight == halfWidth) {
      super.onChildDraw(canvas, recyclerView, viewHolder, paddingRight, dY, actionState, isCurrentlyActive);
      return;
    }
    if (flag) {
      // Clears the area left behind by the swiped item
      float fLeft = view.getRight() + paddingRight;
      float fTop = view.getTop();
      float fRight = view.getRight();
      float fBottom = view.getBottom();
      Paint paint = new Paint();
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      canvas.drawRect(fLeft, fTop, fRight, fBottom, paint);
      super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
    else {
      Paint paint = this.paint;
      paint.setColor(context.getResources().getColor(R.color.red2));
      // The strip runs from right plus the offset to the right edge; with dX -120 it covers the
      // 120 pixels the row has uncovered.
      RectF background = new RectF(view.getRight() + paddingRight,
                                   view.getTop(), view.getRight(), view.getBottom());
      canvas.drawRect(background, paint);

      Drawable icon = ContextCompat.getDrawable(context, R.drawable.delete_white);
      // One margin is used above, below and to the right of the icon. Example: height 120 and a
      // 48-pixel icon give 36, so the icon spans right-84 to right-36 and top+36 to top+84.
      float dx = (height - icon.getIntrinsicHeight()) / 2.0F;
      float fTop = view.getTop() + (height - icon.getIntrinsicHeight()) / 2.0F;
      float fBottom = icon.getIntrinsicHeight() + fTop;
      int iLeft = (int)(view.getRight() - dx - icon.getIntrinsicWidth());
      int iTop = (int) fTop;
      int iRight = (int)(view.getRight() - dx);
      int iBottom = (int) fBottom;
      icon.setBounds(iLeft, iTop, iRight, iBottom);
      icon.draw(canvas);
      super.onChildDraw(canvas, recyclerView, viewHolder, paddingRight, dY, actionState, isCurrentlyActive);
    }
  }
}
