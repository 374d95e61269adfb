/*
 * Lists the children of one tree-filter value, with a synthetic "All" row in front. Position 0
 * binds the localized "All" text with the parent value's count. Every later position binds the
 * child at position minus one. A click hands the bound child, or null for the All row, to
 * ChildListener. Rows reuse TreeFilterAdapter's layout, view holder and bind.
 */
package se.bratato.activity.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.R;

import se.bratato.api.models.response.TreeFilter;

import localization.LocalizedText;

/**
 * The second level of a tree filter for one value (e.g. the models of a make). The first row,
 * "All <child label>", picks the value itself (a null child).
 */
class TreeChildAdapter extends RecyclerView.Adapter<TreeFilterAdapter.ViewHolder> {

    interface ChildListener {
        void onChildSelected(TreeFilter.Child child);
    }

    private final Context context;
    private final TreeFilter.Value value;
    private final String childLabel;
    private final ChildListener listener;

    TreeChildAdapter(Context context, TreeFilter.Value value, String label, String childLabel, ChildListener listener) {
        this.context = context;
        this.value = value;
        this.childLabel = childLabel;
        this.listener = listener;
    }

    @Override
    public TreeFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TreeFilterAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_filter_search, parent, false));
    }

    @Override
    public void onBindViewHolder(TreeFilterAdapter.ViewHolder holder, int position) {
        // For example, position 3 shows child index 2.
        final TreeFilter.Child child = position == 0 ? null : value.getChildren().get(position - 1);
        if (child == null) {
            TreeFilterAdapter.bind(holder, LocalizedText.format(R.string.filter_tree_all, "label", childLabel), value.getCount());
        } else {
            TreeFilterAdapter.bind(holder, child.getLabel(), child.getCount());
        }
        // The lambda captures the row's own child, so the All row reports null: the value itself.
        holder.itemView.setOnClickListener(v -> listener.onChildSelected(child));
    }

    @Override
    public int getItemCount() {
        // The extra row is the All row, so a value with no children still shows one row.
        return value.getChildren().size() + 1;
    }
}
