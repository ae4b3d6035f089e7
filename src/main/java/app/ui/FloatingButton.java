/*
 * Image button that keeps the visibility last requested through setVisibility apart from its
 * actual visibility. Internal code can then hide or show it with fromUser false without losing the
 * value the caller asked for.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.brisavan.todoreminderpro.R;

public abstract class FloatingButton extends ImageButton {
   /**
    * The field initializer runs after the super constructor returns, so it starts out as the
    * visibility the view was built with.
    */
   public int userVisibility = this.getVisibility();

   public FloatingButton(Context context, AttributeSet attrs) {
      super(context, attrs, R.attr.floatingActionButtonStyle);
   }

   /**
    * Always changes the real visibility, but updates userVisibility only when fromUser is true.
    */
   public final void setVisibilityInternal(int visibility, boolean fromUser) {
      super.setVisibility(visibility);
      if (fromUser) {
         this.userVisibility = visibility;
      }

   }

   public final int getUserSetVisibility() {
      return this.userVisibility;
   }

   @Override
   public void setVisibility(int visibility) {
      this.setVisibilityInternal(visibility, true);
   }
}
