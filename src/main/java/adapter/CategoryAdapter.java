/*
 * Lists category search results in RecyclerView rows, bolding the matched text in each name and
 * showing the parent's name beneath it. The ViewHolder here is also used by the location and
 * expandable category adapters, which inflate the same row layout.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.R;

import java.util.List;
import java.util.Locale;

import category.Category2;

/**
 * The categories found by a name search: each row shows the name, with the searched text in bold,
 * above the name of its parent. Tapping a row reports its id.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public interface OnCategoryChosenListener {
        void onCategoryChosen(int categoryId);
    }

    private final Context context;
    private final List<Category2> categories;
    private final OnCategoryChosenListener listener;
    /**
     * Starts empty, so highlight bolds nothing until setSearchText is called. Setting it does not
     * rebind rows, so rows already shown keep the old highlight until they are bound again.
     */
    private String searchText = "";

    public CategoryAdapter(Context context, List<Category2> categories, OnCategoryChosenListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * The name with the first case-insensitive match of the search text in bold.
     */
    static CharSequence highlight(String name, String searchText) {
        SpannableString text = new SpannableString(name);
        // Both sides are lowered with Locale.ROOT so the index points into the original name. For
        // the name Bicycles and the search cyc, start is 2 and the bold span covers 2 to 5.
        int start = name.toLowerCase(Locale.ROOT).indexOf(searchText.toLowerCase(Locale.ROOT));
        // An empty search text would match at 0 with zero length, so it is skipped.
        if (start >= 0 && !searchText.isEmpty()) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_filter_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category2 category = categories.get(position);
        holder.name.setText(highlight(category.getName(), searchText));
        Category2 parent = category.getParent();
        // The parent's name shows only when that parent has a parent of its own. Results directly
        // under a top category therefore get an empty second line, set explicitly so a recycled
        // row loses its old text.
        holder.parent.setText(parent != null && parent.getParent() != null ? parent.getName() : "");
        // The click listener is set on every bind, because a recycled view may have shown another
        // category.
        holder.itemView.setOnClickListener(v -> listener.onCategoryChosen(category.getId()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView parent;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.filter_search_name);
            parent = itemView.findViewById(R.id.filter_search_parent);
        }
    }
}
