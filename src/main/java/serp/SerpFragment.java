/*
 * Shows paged search results for a query and lets the user change the query. onCreateView sets up
 * the list and loads page 1. The scroll listener then asks for the next page whenever the last row
 * is visible, and load keeps page, lastPage and the single live request consistent. The options
 * menu opens search and filter screens for a result; onActivityResult turns each answer into a new
 * Query and hands it to MainActivity, which shows SERP again. The latest response is kept in serp
 * because the filters screen is built from its sort options and filters.
 */
package serp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;

import filters.CategoryFilter;
import i9.LayoutPreferences;
import filters.LocationFilter;

import com.drarato.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.filter.CategoryFilterActivity;
import se.bratato.activity.filter.LocationActivity;
import se.bratato.activity.filter.QuickSearchActivity;
import se.bratato.activity.filter.SearchFiltersActivity;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.Query;
import se.bratato.api.models.response.LayoutType;
import se.bratato.api.models.response.Serp;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;

import y8.SearchFilterState;

/**
 * The search results, the app's home feed: the ads of GET /serp for the query, the top ads first,
 * then the results page by page as the list reaches its end (until a page comes back empty). Pull
 * to refresh loads the first page again; a tap opens the ad. The menu leads to the search screen
 * and to the other sections of MainActivity.
 */
public class SerpFragment extends BaseFragment {

    private static final String ARG_QUERY = "query";
    /**
     * Request codes tell onActivityResult which screen answered, and each code maps to one way of
     * building the next query.
     */
    private static final int REQUEST_SEARCH = 1;
    private static final int REQUEST_CATEGORY = 2;
    private static final int REQUEST_LOCATION = 3;
    private static final int REQUEST_FILTERS = 4;

    private Query query;
    private SerpAdapter adapter;
    private SwipeRefreshLayout refresh;
    private View empty;
    /**
     * Number of the last page that loaded; the first page is 1.
     */
    private int page;
    /**
     * Set when a page returns no results. It stops further paging until page 1 loads again.
     */
    private boolean lastPage;
    private Disposable request;
    /**
     * Null until a response arrives; until then the filters menu item falls through to the default
     * handling.
     */
    private Serp serp;

    public static SerpFragment newInstance(Query query) {
        SerpFragment fragment = new SerpFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = requireArguments().getParcelable(ARG_QUERY);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serp, container, false);
        refresh = view.findViewById(R.id.serp_refresh);
        empty = view.findViewById(R.id.serp_empty);
        ListView list = view.findViewById(R.id.serp_list);
        adapter = new SerpAdapter(requireContext());
        list.setAdapter(adapter);
        // This list has no header row, so the row position is the index into the adapter's ads.
        list.setOnItemClickListener((parent, row, position, id) ->
                startActivity(AdDetailActivity.createIntent(requireContext(), adapter.getAds(), position)));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires on every scroll callback while the end is in view, e.g. first 10 + visible
                // 5 >= total 15. load's own checks drop the repeat calls while a page is in flight
                // or after the last page.
                if (total > 0 && first + visible >= total) {
                    load(page + 1);
                }
            }
        });
        // Pull to refresh reloads page 1, which replaces the list and brings the top ads back.
        refresh.setOnRefreshListener(() -> load(1));
        requireActivity().setTitle(query.getQuery() != null ? query.getQuery() : getString(R.string.app_name));
        load(1);
        return view;
    }

    /**
     * A next page waits for the page before it and stops after the last one; the first page
     * replaces whatever is loading.
     */
    private void load(final int next) {
        // Example: on page 3 with a request still running, load(4) returns at once, but load(1)
        // goes on and disposes that request. Once lastPage is set, no higher page loads.
        if (next > 1 && (lastPage || request != null && !request.isDisposed())) {
            return;
        }
        if (request != null) {
            request.dispose();
        }
        refresh.setRefreshing(true);
        request = ApiWrapper.getSerp(query.asHttpQuery().add("page", next)).subscribe(response -> {
            Serp serp = response.getSerp();
            this.serp = serp;
            // Only page 1 gets the top ads, so they stay at the top and are not repeated on every
            // page.
            List<SimpleAd> ads = SerpAdapter.adsOf(serp, next == 1);
            page = next;
            // An empty or missing results list ends paging. For example, page 4 returning []
            // leaves page at 4 and blocks load(5).
            lastPage = serp.getResults() == null || serp.getResults().isEmpty();
            if (next == 1) {
                adapter.setAds(ads);
            } else {
                adapter.addAds(ads);
            }
            refresh.setRefreshing(false);
            // The empty view depends on the whole adapter rather than this page, so an empty later
            // page keeps the earlier ads visible.
            empty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                refresh.setRefreshing(false);
                super.onCode(code);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_serp, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment must be hosted by MainActivity, because this cast fails otherwise.
        MainActivity main = (MainActivity) requireActivity();
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivityForResult(QuickSearchActivity.createIntent(requireContext(), query), REQUEST_SEARCH);
        } else if (id == R.id.action_category) {
            // The category screen starts from the query's category only; the other constructor
            // arguments are null or false.
            startActivityForResult(CategoryFilterActivity.createCategoryFilterIntent(requireContext(),
                    new CategoryFilter(query.getCategory(), null, null, false)), REQUEST_CATEGORY);
        } else if (id == R.id.action_location) {
            startActivityForResult(LocationActivity.createLocationIntent(requireContext(),
                    new LocationFilter.Builder(query.getLocation()).build()), REQUEST_LOCATION);
        } else if (id == R.id.action_filters && serp != null) {
            // The layout the filters screen saved for the category (LayoutPreferences) wins over the API's default.
            String layout = LayoutPreferences.INSTANCE.getLayout(String.valueOf(query.getCategory() != null ? query.getCategory() : 0));
            // The state mixes the last response with the query. From the response come the sort
            // options, the current sort and the available filters as JSON (null when there are
            // none). From the query come the member, dealer, featured, urgent and buy-now flags,
            // the category, the type and the chosen filters. Null Boolean flags count as false.
            startActivityForResult(SearchFiltersActivity.createIntent(requireContext(), new SearchFilterState(
                    serp.getSortOptions(), serp.getSortOption(), serp.getSortOrder(),
                    "gallery".equals(layout != null ? layout : serp.getLayout()) ? LayoutType.GALLERY : LayoutType.CLASSIC,
                    query.getByPayingMember(), Boolean.TRUE.equals(query.getByAuthorizedDealer()),
                    Boolean.TRUE.equals(query.getByFeaturedMember()), query.getCategory(), query.getType(), query.getFilters(),
                    serp.getFilters() == null || serp.getFilters().isEmpty() ? null : JsonMapper.toJson(serp.getFilters().toArray()),
                    query.getType(), Boolean.TRUE.equals(query.getUrgent()), "true".equals(query.getBuyNowFilter()))),
                    REQUEST_FILTERS);
        } else if (id == R.id.action_post_ad) {
            main.showSectionWithQuery(Section.POST_AD, query);
        } else if (id == R.id.action_chat) {
            main.showSection(Section.CHAT);
        } else if (id == R.id.action_my_account) {
            main.showSection(Section.MY_ACCOUNT);
        } else if (id == R.id.action_more) {
            main.showSection(Section.MORE);
        } else {
            // Unknown items, and the filters item before any response, reach the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The search screen answers with the new query, the filter screens with what changes in it;
     * SERP then shows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or a result without data, leaves the query as it is.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String extras = data.getStringExtra("extras");
        // A round trip through JSON gives a separate Query, so the setters below leave the query
        // this fragment shows untouched.
        Query next = JsonMapper.fromJson(JsonMapper.toJson(query), Query.class);
        if (requestCode == REQUEST_SEARCH) {
            // The search screen returns a whole query, which replaces the copy.
            next = JsonMapper.fromJson(extras, Query.class);
        } else if (requestCode == REQUEST_CATEGORY) {
            // Changing the category also clears the chosen filters.
            next.setCategory(JsonMapper.fromJson(extras, CategoryFilter.class).getCategoryId()).setFilters(null);
        } else if (requestCode == REQUEST_LOCATION) {
            next.setLocation(JsonMapper.fromJson(extras, LocationFilter.class).getLocationId());
        } else if (requestCode == REQUEST_FILTERS) {
            SearchFilterState state = JsonMapper.fromJson(extras, SearchFilterState.class);
            // The state's flags are true or unset in the query; its doorstep (dsd) choice is the query's buy_now.
            next.setSort(state.getSortOption()).setOrder(state.getSortOrder()).setByPayingMember(state.getMember())
                    .setByAuthorizedDealer(state.isAuthorizedDealer() ? true : null)
                    .setByFeaturedMember(state.isFeatured() ? true : null).setUrgent(state.isUrgent() ? true : null)
                    .setBuyNowFilter(Boolean.TRUE.equals(state.getDsd()) ? "true" : null)
                    .setType(state.getAdType()).setFilters(state.getRequestFilters());
        } else {
            // Unknown request codes change nothing.
            return;
        }
        ((MainActivity) requireActivity()).showSectionWithQuery(Section.SERP, next);
    }
}
