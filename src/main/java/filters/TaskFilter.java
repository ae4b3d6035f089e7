/*
 * Narrows a TaskAdapter's rows to those whose title or description contains a query, ignoring
 * letter case.
 */
package filters;

import android.widget.Filter;

import com.brisavan.todoreminderpro.RowItem;

import java.util.ArrayList;
import java.util.Locale;

import ui.tasklist.TaskAdapter;

/**
 * Filters a task list by title and description. The first filter keeps the full list in the
 * adapter's filteredItems; an empty query puts it back.
 */
public final class TaskFilter extends Filter {
    private final TaskAdapter adapter;

    public TaskFilter(TaskAdapter adapter) {
        this.adapter = adapter;
        if (adapter.filteredItems == null) {
            adapter.filteredItems = new ArrayList(adapter.items);
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        ArrayList<Object> matches = new ArrayList<>();
        String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
        // Always scans the saved full list, so typing more letters never filters an already
        // filtered list.
        for (Object item : adapter.filteredItems) {
            RowItem row = (RowItem) item;
            // An empty query keeps every row, headers included; any other query drops the headers.
            if (query.isEmpty() || (!row.isHeader && (contains(row.title, query) || contains(row.description, query)))) {
                matches.add(row);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    private static boolean contains(String text, String query) {
        // The text is lower-cased with the same locale as the query; null text never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // items is replaced in place, so the adapter keeps the same list instance.
        adapter.items.clear();
        adapter.items.addAll((ArrayList) results.values);
        if (constraint == null || constraint.length() == 0) {
            // Clearing it makes the next TaskFilter take a fresh copy of items, such as after the
            // list reloads.
            adapter.filteredItems = null;
        }
        adapter.notifyDataSetChanged();
    }
}
