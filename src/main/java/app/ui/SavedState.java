/*
 * Parcelable state that adds one visible flag on top of SavedStateBase's saved super state.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.p3_2;

import app.state.SavedStateBase;

public final class SavedState extends SavedStateBase {
   public static final Parcelable.Creator<SavedState> CREATOR = new p3_2(10);

   /**
    * Reads in the same order that writeToParcel writes: the base class first consumes the super
    * state, then one int. Only 1 reads as visible.
    */
   public SavedState(Parcel source, ClassLoader loader) {
      super(source, loader);
      this.visible = source.readInt() == 1;
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      out.writeParcelable(this.superState, flags);
      // Writes the flag as an int because the constructor reads it back with readInt.
      out.writeInt(this.visible ? 1 : 0);
   }

   public boolean visible;
}
