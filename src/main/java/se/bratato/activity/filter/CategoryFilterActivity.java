/*
 * Lets the user pick a category by sliding through the category tree, or by typing into a search
 * field that filters a flat list of all categories. Callers launch it with
 * createCategoryFilterIntent, which stores the starting CategoryFilter as JSON under "extras".
 * onCreate decodes that filter, configures a CategoryStackBuilder from it, and wires up the stack,
 * the list, the search field and the "all" row. Each selection path calls returnResult and then
 * finish. returnResult sets RESULT_OK with a new JSON filter under the same key only when that
 * filter differs from the starting one. A non-empty search field swaps the stack out for the list.
 */
package se.bratato.activity.filter;

import aa.CategoryChecks;
import util.KeyboardHelper;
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

import tracking.Analytics;
import tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;

import category.Category2;
import category.CategoryRepository;
import category.CategoryStackBuilder;

import se.bratato.activity.BaseActivity;
import se.bratato.json.JsonMapper;
import se.bratato.widget.slidingstack.SlidingStack;

import adapter.CategoryAdapter;

import androidx.core.content.ContextCompat;

import filters.CategoryFilter;

public class CategoryFilterActivity extends BaseActivity {

    /**
     * Read once when the activity is constructed, so a recreate picks up repository changes. The
     * search watcher scans this list on every edit.
     */
    private final List<Category2> allCategories = CategoryRepository.INSTANCE.getAllCategories();
    /**
     * Handed to the adapter at creation, then cleared and refilled in place by the search watcher,
     * which notifies the adapter afterwards.
     */
    private final List<Category2> filteredCategories = new ArrayList<>();
    /**
     * Decoded in onCreate. returnResult compares against it, so a result can only be set after
     * onCreate has run.
     */
    private CategoryFilter initialFilter;
    private SlidingStack slidingStack;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    View searchPanel;

    public static Intent createCategoryFilterIntent(final Context context, final CategoryFilter categoryFilter) {
        final Intent intent = new Intent(context, CategoryFilterActivity.class);
        // The "extras" key must match the one read in onCreate and written by returnResult.
        intent.putExtra("extras", JsonMapper.toJson(categoryFilter));
        return intent;
    }

    /**
     * Builds a filter from the id alone, with the other constructor arguments null and false, so a
     * null id means no category. If that filter equals initialFilter, the caller gets
     * RESULT_CANCELED and no data; otherwise RESULT_OK carries the filter as JSON under "extras".
     */
    private void returnResult(final Integer categoryId) {
        CategoryFilter result = new CategoryFilter(categoryId, null, null, false);
        if (!initialFilter.equals(result)) {
            Intent intent = new Intent();
            intent.putExtra("extras", JsonMapper.toJson(result));
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onCategoriesChanged(final Category2 origL1Category, final Category2 currentL1Category) {
        super.onCategoriesChanged(origL1Category, currentL1Category);
        // Recreating reruns onCreate, which rebuilds the stack from the repository's current root.
        recreate();
    }

    @Override
    public void onBackPressed() {
        // Id 0 is the root row. Back from any deeper level returns to the root and restores the
        // search panel. Only at the root does back close the activity, and since no result was
        // set, the caller gets the default RESULT_CANCELED.
        if (slidingStack.getSelectedId() != 0) {
            slidingStack.selectRowById(0);
            ViewUtils.setVisible(searchPanel, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bugsnag.setContext("Category");

        setContentView(R.layout.activity_category_filter);

        setTitle(getString(R.string.filter_by_category));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);

        // Get the initial filter.
        initialFilter = JsonMapper.fromJson(this.getIntent().getStringExtra("extras"), CategoryFilter.class);
        // Get the sliding stack view to populate.
        slidingStack = findViewById(R.id.category_filter_sliding_stack);
        searchPanel = findViewById(R.id.search_category_panel);
        // Build the sliding stack with the initial category.
        final CategoryStackBuilder categoryStackBuilder = CategoryStackBuilder.create(CategoryRepository.INSTANCE.getRoot());
        final EditText searchField = findViewById(R.id.search_l2_category);

        // All builder options are applied here, before populate fills the stack below.
        if (initialFilter.isRestricted()) {
            categoryStackBuilder.restrict();
        }
        if (initialFilter.hasCategoryId()) {
            if (CategoryChecks.isJobs(initialFilter.getCategoryId())) {
                // Starting on a jobs category turns the toolbar blue.
                findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            }
            categoryStackBuilder.startAt(initialFilter.getCategoryId());
            // Starting inside a category hides the search panel, just as moving down a level does
            // in the selection listener.
            ViewUtils.setVisible(searchPanel, false);
        }
        // The same flag also hides the separate "all" view further down.
        if (!initialFilter.isAllOptionHidden()) {
            categoryStackBuilder.addAllOption();
        }

        categoryStackBuilder.populate(slidingStack);

        slidingStack.setOutsidePostAd(true);
        slidingStack.setOnItemSelectedListener(new se.bratato.widget.slidingstack.SlidingStack.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final boolean toLeft) {
                // toLeft ends the activity with the selected row. Otherwise the stack has moved to
                // another level: either back to the root (id 0) or down into the selected
                // category.
                if (toLeft) {
                    // A parent id of 0 means the selected category sits directly under the root,
                    // so it is tracked as a top-level choice.
                    if (CategoryRepository.INSTANCE.getCategory(slidingStack.getSelectedId()).getParent().getId() == 0) {
                        Analytics.trackEvent("Category", "CategoryL1");
                        EventTracker.trackEvent("Category", "CategoryL1");
                    } else {
                        Analytics.trackEvent("Category", "CategorySelect");
                        EventTracker.trackEvent("Category", "CategorySelect");
                    }
                    // Selecting the root row maps id 0 to null, meaning no category filter.
                    returnResult(slidingStack.getSelectedId() == 0 ? null : slidingStack.getSelectedId());
                    finish();
                } else {
                    if (slidingStack.getSelectedId() == 0) {
                        Analytics.trackEvent("Category", "CategoryBack");
                        EventTracker.trackEvent("Category", "CategoryBack");
                        ViewUtils.setVisible(searchPanel, true);
                    } else {
                        // A jobs category is not browsed further: it is locked and returned at once
                        // instead of sliding to a child level.
                        if (CategoryChecks.isJobs(slidingStack.getSelectedId())) {
                            slidingStack.lockSelection();
                            returnResult(slidingStack.getSelectedId());
                            finish();
                        } else {
                            Analytics.trackEvent("Category", "CategoryChoice");
                            EventTracker.trackEvent("Category", "CategoryChoice");
                            // Going down a level hides the keyboard and the search panel; they
                            // return only when the stack is back at the root.
                            KeyboardHelper.hideKeyboard(getActivity(), searchField);
                            ViewUtils.setVisible(searchPanel, false);
                        }
                    }
                }
            }
        });

        final CategoryAdapter.OnCategoryChosenListener listener = new CategoryAdapter.OnCategoryChosenListener() {

            @Override
            public void onCategoryChosen(final int categoryId) {
                // The adapter reports 0 for the no-category choice, which is mapped to null as in
                // the stack listener.
                returnResult(categoryId == 0 ? null : categoryId);
                finish();
            }
        };

        // Setup recycler view to display categories.
        recyclerView = findViewById(R.id.category_filter_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CategoryAdapter(getActivity(), filteredCategories, listener);
        recyclerView.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the stack and hides the list; any text does the reverse.
                boolean filtering = s.length() > 0;
                ViewUtils.setVisible(slidingStack, !filtering);
                ViewUtils.setVisible(recyclerView, filtering);

                filteredCategories.clear();
                if (filtering) {
                    for (Category2 c : allCategories) {
                        // Case-insensitive substring match, so typing "car" keeps both "Cars" and
                        // "Sidecar". With empty text nothing is added and the list stays empty.
                        if (c.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            filteredCategories.add(c);
                        }
                    }
                }

                adapter.setSearchText(s.toString());
                adapter.notifyDataSetChanged();
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Analytics.trackEvent("Category", "CategorySearch");
                    EventTracker.trackEvent("Category", "CategorySearch");
                }
            }
        });

        View allView = findViewById(R.id.search_category_all);
        if (initialFilter.isAllOptionHidden()) {
            ViewUtils.setVisible(allView, false);
        }

        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id requests no category. If the starting filter already had none,
                // returnResult yields RESULT_CANCELED.
                returnResult(null);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not only on creation.
        Analytics.trackScreen("Category");
        EventTracker.trackScreen("Category");
    }
}
