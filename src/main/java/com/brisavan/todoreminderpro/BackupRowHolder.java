/*
 * View holder for one backup row that looks up its title, created-date and menu views once, so
 * each bind reuses them instead of searching the layout again.
 */
package com.brisavan.todoreminderpro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class BackupRowHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView createdView;
    public final ImageView menuView;

    public BackupRowHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        createdView = itemView.findViewById(R.id.created);
        menuView = itemView.findViewById(R.id.menu);
    }
}
