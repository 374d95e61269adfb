/*
 * Lists the first-level values of a tree filter and narrows them by typed text. The values list is
 * never changed. The shown list starts as that same list, and each filter pass builds a new shown
 * list from all values, not from the last result. Rows bind a label and a count through the static
 * bind, which TreeChildAdapter also uses. A click passes the row's value to ValueListener.
 */
package se.bratato.activity.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.bratato.api.models.response.TreeFilter;

/**
 * The first level of a tree filter (e.g. makes), with each value's ad count. getFilter() narrows
 * the rows to the labels containing the typed text.
 */
class TreeFilterAdapter extends RecyclerView.Adapter<TreeFilterAdapter.ViewHolder> implements Filterable {

    interface ValueListener {
        void onValueSelected(TreeFilter.Value value);
    }

    private final Context context;
    private final List<TreeFilter.Value> values;
    private final ValueListener listener;
    /**
     * Replaced, never edited in place, by publishResults; onBindViewHolder and getItemCount read
     * only this list.
     */
    private List<TreeFilter.Value> shown;

    TreeFilterAdapter(Context context, List<TreeFilter.Value> values, ValueListener listener) {
        this.context = context;
        this.values = values;
        this.listener = listener;
        this.shown = values;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Locale.ROOT keeps case folding the same on every device. An empty or blank text
                // matches every label, since contains("") is true.
                String text = constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<TreeFilter.Value> matches = new ArrayList<>();
                for (TreeFilter.Value value : values) {
                    // Matching is by substring anywhere in the label: " Ca " becomes "ca" and
                    // matches both "Car" and "Toucan".
                    if (value.getLabel().toLowerCase(Locale.ROOT).contains(text)) {
                        matches.add(value);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // android.widget.Filter runs performFiltering on a worker thread and this method
                // on the main thread, so the shown list is only swapped here.
                shown = (List<TreeFilter.Value>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A null count leaves the count text blank instead of showing "null".
     */
    static void bind(ViewHolder holder, String label, Integer count) {
        holder.label.setText(label);
        holder.count.setText(count != null ? String.valueOf(count) : "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_filter_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TreeFilter.Value value = shown.get(position);
        bind(holder, value.getLabel(), value.getCount());
        holder.itemView.setOnClickListener(v -> listener.onValueSelected(value));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.filter_search_name);
            count = itemView.findViewById(R.id.filter_search_parent);
        }
    }
}
