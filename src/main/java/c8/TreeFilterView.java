package c8;

import android.content.Context;
import android.widget.TextView;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.bratato.activity.filter.TreeFilterActivity;
import se.bratato.api.models.response.TreeFilter;

import localization.LocalizedText;

/**
 * A two-level filter (e.g. make, then model). Tapping it opens TreeFilterActivity on the values the
 * search still offers (setTreeFilter); the picked value and child come back through its relay.
 */
public class TreeFilterView extends FilterView {

    private final TextView choice;
    private TreeFilter treeFilter;
    private String valueKey;
    private String childKey;

    public TreeFilterView(Context context, TreeFilter filter) {
        super(context, filter);
        this.treeFilter = filter;
        choice = new TextView(context);
        choice.setTextColor(context.getResources().getColor(R.color.primary_green));
        layout.addView(choice);
        showChoice(null, null);
        layout.setOnClickListener(v -> {
            TreeFilterActivity.getResultRelay().take(1).subscribe(result -> {
                if (!(result instanceof TreeFilterActivity.CancelledResult)) {
                    valueKey = result.getValue().getKey();
                    childKey = result.hasChild() ? result.getChild().getKey() : null;
                    showChoice(result.getValue().getLabel(), result.hasChild() ? result.getChild().getLabel() : null);
                }
            });
            context.startActivity(TreeFilterActivity.createIntent(context, treeFilter));
        });
    }

    private void showChoice(String value, String child) {
        choice.setText(value == null ? LocalizedText.format(R.string.filter_tree_all, "label", treeFilter.getLabel())
                : child == null ? value : value + ", " + child);
    }

    /**
     * The values the search offers now, with their counts.
     */
    public void setTreeFilter(TreeFilter treeFilter) {
        this.treeFilter = treeFilter;
    }

    /**
     * This filter's own value (no values when none is picked), to ask the search which values
     * remain.
     */
    public se.bratato.api.models.request.Filter getRequestFilter() {
        List<String> values = valueKey == null ? Collections.<String>emptyList() : Collections.singletonList(valueKey);
        return new se.bratato.api.models.request.Filter(getKey(), new ArrayList<>(values), childKey);
    }

    @Override
    public se.bratato.api.models.request.Filter getValue() {
        return valueKey == null ? null : getRequestFilter();
    }

    @Override
    protected void setValue(se.bratato.api.models.request.Filter value) {
        if (value.getValues() != null && !value.getValues().isEmpty()) {
            valueKey = value.getValues().get(0);
            childKey = value.getChild();
            showChoice(valueKey, childKey);
        }
    }
}
