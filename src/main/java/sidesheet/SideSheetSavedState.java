/*
 * Carries the side sheet behavior's state value h through a Parcel together with the superclass
 * saved state. The value is captured from the behavior when saving and read back from the parcel
 * when restoring.
 */
package sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.appcompat.widget.p3_2;

import com.google.android.material.sidesheet.SideSheetBehavior;

import savedstate.BaseSavedState;

public final class SideSheetSavedState extends BaseSavedState {
    /**
     * Android reads this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new p3_2(13);
    public final int state;

    public SideSheetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The int is read after the superclass constructor consumes its part, so writeToParcel
        // must write superState first and the state last.
        this.state = source.readInt();
    }

    @Override 
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.superState, flags);
        dest.writeInt(this.state);
    }

    public SideSheetSavedState(AbsSavedState superState, SideSheetBehavior behavior) {
        super(superState);
        // Snapshots the behavior's current state value at save time.
        this.state = behavior.h;
    }
}
