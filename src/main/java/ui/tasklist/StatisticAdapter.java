/*
 * Binds StatisticItem rows to one statistic_item layout, with headers hiding the value field.
 */
package ui.tasklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.model.StatisticItem;

import java.util.ArrayList;

/**
 * The statistics grid: a header names each period, and each item shows its count under its title.
 * When every value is above 10 the values are set smaller, so that large numbers fit.
 */
public final class StatisticAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<StatisticItem> items;
    public final boolean largeValues;

    public StatisticAdapter(ArrayList<StatisticItem> items, boolean largeValues) {
        this.items = items;
        this.largeValues = largeValues;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistic_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatisticItem item = items.get(position);
        TextView title = holder.itemView.findViewById(R.id.statisticTitle);
        TextView value = holder.itemView.findViewById(R.id.statisticValue);
        title.setText(item.getTitle());
        // Visibility is set on every bind because a recycled view may have last shown a header or
        // an item.
        value.setVisibility(item.isHeader() ? View.GONE : View.VISIBLE);
        // The value is set even for headers, where it stays hidden.
        value.setText(String.valueOf(item.getValue()));
        // Sizes are in sp, the unit setTextSize uses by default: 20 when largeValues is set, else
        // 28.
        value.setTextSize(largeValues ? 20 : 28);
    }
}
