/*
 * Shows a search screen where the user types a term or picks one of up to three recent terms, up
 * to five history matches or a configured popular term, then hands the choice back to the caller
 * as a JSON-encoded Query in the "extras" result extra. onCreate decodes the caller's Query from
 * that same extra, inflates fixed pools of recent and auto-complete rows once and wires the
 * listeners; later updates only rebind text and visibility on the pooled rows. The recentSearches
 * list, autoCompleteResults, currentSearchText and popularSearches are shared state that
 * updateSectionVisibility reads to decide which section is shown. Each selection path sets a
 * result, hides the keyboard and finishes the screen.
 */
package se.bratato.activity.filter;

import util.KeyboardHelper;
import aa.CategoryChecks;
import util.ViewUtils;
import util.ConfigProvider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import se.bratato.activity.BaseActivity;
import se.bratato.api.models.request.Query;
import se.bratato.json.JsonMapper;
import se.bratato.widget.ClearableEditText;
import org.apache.commons.lang3.StringUtils;
import history.SearchHistory;
import formatting.StringHelper;

public class QuickSearchActivity extends BaseActivity {

    /**
     * Sizes of the row pools inflated in onCreate; the display loops index the containers'
     * children up to these counts, so they must match the number of rows added.
     */
    private static final int MAX_AUTO_COMPLETE_RESULTS = 5;
    private static final int MAX_RECENT_SEARCHES = 3;

    /**
     * Keyed by an integer stored as each popular row's tag; stays null when the caller's query has
     * a category set or loading fails, which keeps the popular section hidden.
     */
    private Map<Integer, String> popularSearches;

    private ViewGroup recentSearchesContainer;
    private ViewGroup popularSearchesContainer;
    private ViewGroup autoCompleteContainer;

    private View recentSearchesHeader;
    private View popularSearchesHeader;

    private List<String> recentSearches;
    private List<String> autoCompleteResults;

    private SearchHistory searchHistory;

    private ClearableEditText searchEditText;

    private View clearSearchButton;

    /**
     * Starts as the empty string rather than null, so the first blank input (normalized to null)
     * is not treated as unchanged; afterwards it holds the trimmed input, or null when the input
     * is blank.
     */
    private String currentSearchText = "";

    /**
     * Query received from the caller; setResultWithQuery copies its location, category, type,
     * sort, order and filters into every result.
     */
    private Query searchQuery;

    public static Intent createIntent(final Context context, final Query query) {
        Intent intent = new Intent(context, QuickSearchActivity.class);
        // Uses the same "extras" key that onCreate reads and that the result intent is built with.
        intent.putExtra("extras", JsonMapper.toJson(query));

        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Labels error reports raised from this screen with the "Search" context.
        Bugsnag.setContext("Search");

        setContentView(R.layout.activity_quick_search);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // searchQuery is dereferenced right after this, so the launching intent must carry a Query
        // under "extras", as createIntent provides.
        searchQuery = JsonMapper.fromJson(getIntent().getStringExtra("extras"), Query.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewUtils.setVisible(toolbar.findViewById(R.id.edit_search), true);
        searchEditText = toolbar.findViewById(R.id.edit_search);

        // Pre-fills the box with the caller's trimmed query and puts the cursor after its last
        // character; a null or blank query leaves the box empty.
        String query = searchQuery.getQuery() == null ? null : searchQuery.getQuery().trim();
        if (!StringUtils.isEmpty(query)) {
            searchEditText.setText(query);
            searchEditText.setSelection(query.length());
        }

        searchHistory = new SearchHistory(getContext());
        // Asks history for up to MAX_RECENT_SEARCHES terms using an empty search text; the same
        // find call with typed text feeds auto-complete.
        recentSearches = searchHistory.find("", MAX_RECENT_SEARCHES);

        // Used by both the recent rows and the auto-complete rows: the tapped text moves to the
        // top of recents, is saved to history and returned as the result, and then the screen
        // finishes.
        final View.OnClickListener recentSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Analytics.trackEvent("Search", "Previous");
                EventTracker.trackEvent("Search", "Previous");
                String query = ((TextView) view).getText().toString();

                addRecentSearch(query);
                startRecentSearch(query);

                finish();
            }
        };

        // Popular picks are returned as the result but are not added to the recent list or to
        // history.
        final View.OnClickListener popularSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Analytics.trackEvent("Search", "Popular");
                EventTracker.trackEvent("Search", "Popular");
                String query = ((TextView) view).getText().toString();
                startPopularSearch(query);

                finish();
            }
        };

        // Popular terms load only when the caller's query has no category; a load error is printed
        // and leaves the map null, so the section is hidden below.
        if (!CategoryChecks.isSet(searchQuery.getCategory())) {
            try {
                popularSearches = ConfigProvider.getInstance().getConfig().getSearch().getPopularSearches().load(getContext(),
                        R.xml.popular_searches);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        popularSearchesContainer = findViewById(R.id.popular_searches_container);
        recentSearchesContainer = findViewById(R.id.previous_searches_container);
        autoCompleteContainer = findViewById(R.id.auto_complete_container);
        popularSearchesHeader = findViewById(R.id.txt_popular_searches_header);
        recentSearchesHeader = findViewById(R.id.txt_previous_searches_header);

        // Inflates a fixed pool of hidden rows; updateRecentSearchViews fills and shows them by
        // index instead of creating new views.
        for (int i = 0; i < MAX_RECENT_SEARCHES; i++) {
            final View view = getLayoutInflater().inflate(R.layout.list_item_recent_searches, recentSearchesContainer, false);
            view.setVisibility(View.GONE);
            view.setOnClickListener(recentSearchListener);

            recentSearchesContainer.addView(view);
        }

        clearSearchButton = findViewById(R.id.clear_search);

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clearRecentSearches();
            }
        });

        // Auto-complete rows reuse the recent-search listener, so tapping one behaves exactly like
        // picking a recent term.
        for (int i = 0; i < MAX_AUTO_COMPLETE_RESULTS; i++) {
            final View view = getLayoutInflater().inflate(R.layout.list_item_auto_complete, autoCompleteContainer, false);
            view.setVisibility(View.GONE);
            view.setOnClickListener(recentSearchListener);

            autoCompleteContainer.addView(view);
        }

        if (popularSearches != null && !popularSearches.isEmpty()) {

            // Each popular entry gets its own row, showing the value after StringHelper.capitalize
            // and carrying the map key as its tag.
            for (final Map.Entry<Integer, String> entry : popularSearches.entrySet()) {
                TextView popularSearchTerm = (TextView) getLayoutInflater().inflate(R.layout.list_item_popular_searches, popularSearchesContainer, false);

                popularSearchTerm.setText(StringHelper.capitalize(entry.getValue(), 0, 1));
                popularSearchTerm.setTag(entry.getKey());
                popularSearchTerm.setOnClickListener(popularSearchListener);

                popularSearchesContainer.addView(popularSearchTerm);
            }
        } else {
            popularSearchesHeader.setVisibility(View.GONE);
            popularSearchesContainer.setVisibility(View.GONE);
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Only the keyboard's search action submits; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchEditText.getText().toString().trim();

                    hideKeyboard();
                    addRecentSearch(query);
                    startRecentSearch(query);
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit reruns auto-complete; updateAutoCompleteViews skips the work when the
                // trimmed text has not changed.
                updateAutoCompleteViews(s.toString());
            }
        });

        // Initial pass that fills the recent rows and picks which section is visible.
        updateRecentSearchViews();
    }

    /**
     * When a recent search term is selected, save it and move it to the top of the list of recents.
     *
     * @param term
     *            The selected search term
     */
    private void addRecentSearch(final String term) {
        if (term == null || term.trim().length() == 0) {
            return;
        }

        final String termString = term.trim();
        int termIndex = -1;

        // Case-insensitive match: typing "Bike" when "bike" is stored removes "bike" and puts
        // "Bike" first, so a term appears only once.
        for (int i = 0; i < recentSearches.size(); i++) {
            if (termString.equalsIgnoreCase(recentSearches.get(i))) {
                termIndex = i;
                break;
            }
        }

        if (termIndex >= 0) {
            recentSearches.remove(termIndex);
        }
        recentSearches.add(0, termString);

        // Caps the list: with recents [a, b, c] and new term d, the list becomes [d, a, b, c] and
        // is cut to [d, a, b].
        if (recentSearches.size() > MAX_RECENT_SEARCHES) {
            recentSearches = recentSearches.subList(0, MAX_RECENT_SEARCHES);
        }

        // Refreshes the rows from the in-memory list, then persists the trimmed term to history.
        updateRecentSearchViews();
        saveSearchTerm(termString);
    }

    /**
     * Empties both the in-memory list and the stored history, then recomputes visibility; the
     * recent section hides because the list is now empty.
     */
    private void clearRecentSearches() {
        recentSearches.clear();
        searchHistory.clear();
        updateRecentSearchViews();
        hideKeyboard();
    }

    private void hideKeyboard() {
        if (searchEditText != null) {
            KeyboardHelper.hideKeyboard(getActivity(), searchEditText);
        }
    }

    private void startPopularSearch(final String query) {
        // Builds a query from the popular term alone; setResultWithQuery then copies the caller's
        // context fields onto it.
        Query newSearchQuery = new Query();
        newSearchQuery.setQuery(query).setCategory(null);

        setResultWithQuery(RESULT_OK, newSearchQuery);
        hideKeyboard();
    }

    /**
     * Sends back a result with the searched item to start search with.
     *
     * @param query
     *            Query string to search item with.
     */
    private void startRecentSearch(final String query) {
        Query newSearchQuery = new Query();
        newSearchQuery.setQuery(query).setCategory(searchQuery.getCategory());

        // Re-selecting the exact text the screen opened with returns RESULT_CANCELED, with the
        // query still attached; the comparison is case-sensitive and made against the caller's
        // untrimmed query.
        if (query != null && query.equals(searchQuery.getQuery())) {
            setResultWithQuery(RESULT_CANCELED, newSearchQuery);
        } else {
            setResultWithQuery(RESULT_OK, newSearchQuery);
        }

        hideKeyboard();
    }

    /**
     * Shows the stored recent search terms.
     */
    private void updateRecentSearchViews() {
        // Writes entries into pooled rows by position; the cap stops indexing past the three
        // inflated children.
        for (int i = 0; i < Math.min(recentSearches.size(), MAX_RECENT_SEARCHES); i++) {
            final TextView textView = (TextView) recentSearchesContainer.getChildAt(i);
            textView.setVisibility(View.VISIBLE);
            textView.setText(recentSearches.get(i));
        }

        updateSectionVisibility();
    }

    /**
     * Saves the trimmed search term to the search history. Blank terms are ignored.
     *
     * @param term
     *            Search term to be saved.
     */
    private void saveSearchTerm(final String term) {
        // Null or blank input becomes null and returns early; otherwise the trimmed text is
        // stored, so "  shoes " is saved as "shoes".
        String searchTerm = term == null || term.trim().isEmpty() ? null : term.trim();

        if (searchTerm == null) {
            return;
        }

        searchHistory.save(term.trim());
    }

    private void updateAutoCompleteViews(String currentInputText) {
        // Blank input normalizes to null, so text of only spaces clears the suggestions; "ab " and
        // "ab" count as the same text and return early.
        final String newSearchText = currentInputText == null || currentInputText.trim().isEmpty() ? null : currentInputText.trim();

        if (TextUtils.equals(newSearchText, currentSearchText)) {
            return;
        }

        currentSearchText = newSearchText;

        // Looks up history by the trimmed text, up to five results; null text means no suggestions
        // and a resultCount of 0.
        autoCompleteResults = currentSearchText != null ? searchHistory.find(currentSearchText, MAX_AUTO_COMPLETE_RESULTS) : null;
        final int resultCount = autoCompleteResults != null ? autoCompleteResults.size() : 0;

        // Rebinds every pooled row: with 2 results, rows 0 and 1 show them and rows 2 to 4 are
        // hidden and emptied.
        for (int i = 0; i < MAX_AUTO_COMPLETE_RESULTS; i++) {
            final TextView textView = (TextView) autoCompleteContainer.getChildAt(i);

            textView.setVisibility(i < resultCount ? View.VISIBLE : View.GONE);
            textView.setText(i < resultCount ? autoCompleteResults.get(i) : "");
        }

        updateSectionVisibility();
    }

    private void setResultWithQuery(final int resultCode, final Query query) {
        // Overwrites the given query's context fields with the caller's, so only the search text
        // differs from what the screen received.
        query.setLocation(searchQuery.getLocation())
                .setCategory(searchQuery.getCategory())
                .setType(searchQuery.getType())
                .setByPayingMember(searchQuery.getByPayingMember())
                .setSort(searchQuery.getSort())
                .setOrder(searchQuery.getOrder())
                .setFilters(searchQuery.getFilters());

        Intent resultIntent = new Intent();
        resultIntent.putExtra("extras", JsonMapper.toJson(query));
        // The result intent carries the query as JSON under "extras", the same key createIntent
        // uses.
        setResult(resultCode, resultIntent);
    }

    private void updateSectionVisibility() {
        // Auto-complete matches take priority and hide both other sections.
        if (autoCompleteResults != null && !autoCompleteResults.isEmpty()) {
            autoCompleteContainer.setVisibility(View.VISIBLE);

            ViewUtils.setVisibility(View.GONE,
                    recentSearchesContainer, recentSearchesHeader, clearSearchButton,
                    popularSearchesContainer, popularSearchesHeader);
        } else {
            autoCompleteContainer.setVisibility(View.GONE);

            // Otherwise recents show when the list has entries and the box is blank, and popular
            // terms show only when there are no recents to display and some were loaded.
            if (recentSearches != null && !recentSearches.isEmpty() &&
                    (currentSearchText == null || currentSearchText.length() <= 0)) {
                ViewUtils.setVisibility(View.VISIBLE,
                        recentSearchesContainer, recentSearchesHeader, clearSearchButton);

                ViewUtils.setVisibility(View.GONE,
                        popularSearchesHeader, popularSearchesContainer);
            } else {
                ViewUtils.setVisibility(View.GONE,
                        recentSearchesContainer, recentSearchesHeader, clearSearchButton);

                if (popularSearches != null && !popularSearches.isEmpty()) {
                    ViewUtils.setVisibility(View.VISIBLE,
                            popularSearchesHeader, popularSearchesContainer);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen views are reported on every resume, not only on first creation, to three tracking
        // services.
        Analytics.trackScreen("Search");
        EventTracker.trackScreen("Search");
        TrackingEvents.trackScreen("SearchText");
    }
}
