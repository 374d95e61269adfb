/*
 * Shows one vertical's ads in a pull-to-refresh list. onCreate reads the query from the arguments.
 * onCreateView builds the list with a "See all" header and starts the first load. load fetches the
 * vertical's ads into the SerpAdapter, keeping only one request live in request; a new load or the
 * end of the view disposes it. Subclasses can store arguments through argsFor and change the
 * vertical key and the "See all" query by overriding getVertical and getSerpQuery.
 */
package serp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;

import category.CategoryRepository;

import com.drarato.R;

import io.reactivex.disposables.Disposable;

import java.util.List;

import localization.LocalizedText;

import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.Query;
import se.bratato.api.models.response.Serp;
import se.bratato.api.models.response.SimpleAd;

/**
 * The landing page of a vertical (a top category such as vehicles or property): the ads GET
 * /verticals/{key} picks for it, top ads first. "See all" opens the search results for the
 * query; a tap opens the ad.
 */
public class SearchVerticalFragment extends BaseFragment {

    private static final String ARG_QUERY = "query";

    /**
     * Never null after onCreate, because a missing argument becomes an empty Query.
     */
    protected Query query;
    private SerpAdapter adapter;
    private SwipeRefreshLayout refresh;
    private View empty;
    private Disposable request;

    public static SearchVerticalFragment newInstance(Query query) {
        SearchVerticalFragment fragment = new SearchVerticalFragment();
        fragment.setArguments(argsFor(query));
        return fragment;
    }

    /**
     * Shared by newInstance, and usable by a subclass's factory, so that the query is stored under
     * the key onCreate reads.
     */
    protected static Bundle argsFor(Query query) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUERY, query);
        return args;
    }

    /**
     * The vertical's key: the query's category's.
     */
    protected String getVertical() {
        return CategoryRepository.INSTANCE.getCategoryKey(query.getCategory());
    }

    /**
     * The query "See all" searches with.
     */
    protected Query getSerpQuery() {
        return query;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = requireArguments().getParcelable(ARG_QUERY);
        if (query == null) {
            query = new Query();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serp, container, false);
        refresh = view.findViewById(R.id.serp_refresh);
        empty = view.findViewById(R.id.serp_empty);
        ListView list = view.findViewById(R.id.serp_list);
        // The button is the list's header row, so it scrolls with the ads and shifts every item
        // position by one.
        Button seeAll = new Button(requireContext());
        seeAll.setText(R.string.vertical_see_all);
        seeAll.setOnClickListener(v -> ((MainActivity) requireActivity()).showSectionWithQuery(Section.SERP, getSerpQuery()));
        list.addHeaderView(seeAll);
        adapter = new SerpAdapter(requireContext());
        list.setAdapter(adapter);
        // Positions count the header row.
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(
                AdDetailActivity.createIntent(requireContext(), adapter.getAds(), position - list.getHeaderViewsCount())));
        refresh.setOnRefreshListener(this::load);
        // The title follows the "See all" query's category and falls back to the app name when the
        // repository has no name for it.
        String name = CategoryRepository.INSTANCE.getCategoryName(getSerpQuery().getCategory());
        requireActivity().setTitle(name != null ? name : LocalizedText.get(R.string.app_name));
        load();
        return view;
    }

    private void load() {
        // Disposing the previous request first keeps an older response from overwriting a newer
        // one after a pull to refresh.
        if (request != null) {
            request.dispose();
        }
        refresh.setRefreshing(true);
        request = ApiWrapper.getVertical(getVertical()).subscribe(response -> {
            Serp serp = response.getSerp();
            // Top ads come first, and setAds replaces the previous list; this screen does no
            // paging.
            List<SimpleAd> ads = SerpAdapter.adsOf(serp, true);
            adapter.setAds(ads);
            refresh.setRefreshing(false);
            empty.setVisibility(ads.isEmpty() ? View.VISIBLE : View.GONE);
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                // On an error response the spinner stops before the base handler reacts to the
                // code.
                refresh.setRefreshing(false);
                super.onCode(code);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late response from touching views that no longer exist.
        if (request != null) {
            request.dispose();
        }
        super.onDestroyView();
    }
}
