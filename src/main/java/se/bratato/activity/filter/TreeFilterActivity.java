/*
 * Lets the user pick an entry from a tree-shaped filter received as JSON in the launching intent:
 * first from a searchable list of top-level values, then, if the chosen value has children, from a
 * list of those children. The two lists share one screen. Choosing a value with children hides the
 * parent list and search field and shows the child list, and back reverses that swap. Outcomes are
 * published on a static relay rather than returned as an activity result: a selection emits the
 * chosen value and child, and backing out of the top level emits a cancelled result. Callers build
 * the intent with createIntent and subscribe to getResultRelay before the screen finishes.
 */
package se.bratato.activity.filter;

import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Observable;

import se.bratato.activity.BaseActivity;
import se.bratato.api.models.response.TreeFilter;
import se.bratato.json.JsonMapper;
import localization.LocalizedText;

public class TreeFilterActivity extends BaseActivity {

    /**
     * The relay is static, so results outlive this activity instance. As a PublishSubject it does
     * not replay, so a subscriber attached after an emission misses that result.
     */
    private static final PublishSubject<TreeFilterResult> resultRelay = PublishSubject.create();

    private TreeFilter filter;
    /**
     * Both selections stay null until picked, and selectedChild stays null when the chosen value
     * has no children.
     */
    private TreeFilter.Value selectedValue;
    private TreeFilter.Child selectedChild;
    private TreeFilterAdapter parentAdapter;
    private RecyclerView parentRecycler;
    private TreeChildAdapter childAdapter;
    private RecyclerView childRecycler;
    private EditText searchField;

    public static Intent createIntent(Context context, TreeFilter treeFilter) {
        final Intent intent = new Intent(context, TreeFilterActivity.class);
        // The filter travels as a JSON string under "extras", and onCreate parses it back with the
        // same key.
        intent.putExtra("extras", JsonMapper.toJson(treeFilter));
        return intent;
    }

    public static Observable<TreeFilterResult> getResultRelay() {
        return resultRelay;
    }

    /**
     * This is reached when a childless value is picked or when a child is picked, and hasChild on
     * the result tells the two cases apart.
     */
    private void finishWithResult() {
        final TreeFilterResult treeFilterResult = new TreeFilterResult();
        treeFilterResult.setValue(selectedValue);
        treeFilterResult.setChild(selectedChild);
        resultRelay.onNext(treeFilterResult);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Let BackPressed go to parent adapter
        if (childRecycler.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisible(childRecycler, false);
            ViewUtils.setVisibility(View.VISIBLE, parentRecycler, searchField);
            setTitle(LocalizedText.format(R.string.filter_tree_title, "label", filter.getLabel()));
            return;
        }
        // Only a back press at the parent level emits a cancellation, before the default handling
        // closes the activity.
        resultRelay.onNext(new CancelledResult());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstances) {
        super.onCreate(savedInstances);
        Bugsnag.setContext("TreeFilters");
        setContentView(R.layout.activity_tree_filter);

        filter = JsonMapper.fromJson(getIntent().getStringExtra("extras"), TreeFilter.class);
        setTitle(LocalizedText.format(R.string.filter_tree_title, "label", filter.getLabel()));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);

        final View listContainer = findViewById(R.id.tree_filter_list_container);

        parentRecycler = findViewById(R.id.tree_filter_parent_recycler_view);
        childRecycler = findViewById(R.id.tree_filter_child_recycler_view);

        parentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        childRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no values, only the empty message is shown, and no adapters or search listener are
        // attached.
        if (filter.getValues().isEmpty()) {
            ViewUtils.setVisible(findViewById(R.id.tree_filter_no_item_text), true);
            return;
        }

        parentAdapter = new TreeFilterAdapter(getActivity(), filter.getValues(),
                new TreeFilterAdapter.ValueListener() {
                    @Override
                    public void onValueSelected(TreeFilter.Value value) {
                        selectedValue = value;
                        // A value without children is already a complete selection, so the screen
                        // finishes right away.
                        if (!value.hasChild()) {
                            finishWithResult();
                            return;
                        }
                        // Show the children list
                        childAdapter = new TreeChildAdapter(getActivity(), selectedValue, filter.getLabel(),
                                filter.getChildLabel(), new TreeChildAdapter.ChildListener() {
                            @Override
                            public void onChildSelected(TreeFilter.Child child) {
                                selectedChild = child;
                                finishWithResult();
                            }
                        });

                        childRecycler.setAdapter(childAdapter);

                        // Hide the parent list and filter bar
                        setTitle(LocalizedText.format(R.string.filter_tree_title, "label", filter.getChildLabel()));
                        ViewUtils.setVisibility(View.GONE, parentRecycler, searchField);
                        ViewUtils.setVisible(childRecycler, true);
                        // This asks the container to redraw after the visibility swap.
                        listContainer.invalidate();
                    }
                });

        parentRecycler.setAdapter(parentAdapter);

        searchField = findViewById(R.id.search_filters);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* do nothing */ }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { /* do nothing */ }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the parent list with the whole current text; the child list
                // is never filtered.
                parentAdapter.getFilter().filter(s);
            }
        });
    }

    public static class TreeFilterResult {
        private TreeFilter.Value value;
        private TreeFilter.Child child;

        public TreeFilter.Child getChild() {
            return child;
        }

        public TreeFilter.Value getValue() {
            return value;
        }

        /**
         * This is true only when a child was set, so a childless value or a cancellation gives
         * false.
         */
        public boolean hasChild() {
            return child != null;
        }

        public void setChild(final TreeFilter.Child child) {
            this.child = child;
        }

        public void setValue(final TreeFilter.Value value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TreeFilterResult)) return false;

            final TreeFilterResult that = (TreeFilterResult) o;

            if (value != null ? !value.equals(that.value) : that.value != null) return false;
            return child != null ? child.equals(that.child) : that.child == null;
        }

        @Override
        public int hashCode() {
            // Fields are combined with the usual factor of 31, so with both fields null the result
            // is 31 * 0 + 0 = 0.
            int result = value != null ? value.hashCode() : 0;
            result = 31 * result + (child != null ? child.hashCode() : 0);
            return result;
        }

    }

    /**
     * Marks a back-out; its value and child are never set, so both getters return null.
     */
    public static class CancelledResult extends TreeFilterResult {
    }

}
