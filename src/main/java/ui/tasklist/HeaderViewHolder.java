/*
 * Keeps the header row's text view, found once by id, so that TaskAdapter can set its text and
 * colour on every bind.
 */
package ui.tasklist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerTextView;

    public HeaderViewHolder(View view) {
        super(view);
        this.headerTextView = view.findViewById(R.id.headerTextView);
    }
}
