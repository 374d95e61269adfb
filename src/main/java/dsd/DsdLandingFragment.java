/*
 * Shows the doorstep-delivery landing page. It inflates the layout, then fires two requests whose
 * results are appended as titled sections of ad rows, today's deals into one container and the
 * popular sections into another. Each row opens the ad detail screen with its whole section list
 * and its own position. Both subscriptions are held in one CompositeDisposable that onDestroyView
 * clears, so late results do not add rows to a destroyed view. The query from the arguments is
 * passed unchanged to MainActivity when "Browse all ads" is tapped.
 */
package dsd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseFragment;

import com.drarato.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.Query;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.mvvm.model.dsd.DsdPopularItemsSections;
import se.bratato.widget.AdItemView;

/**
 * The doorstep-delivery landing page: what the service offers, today's deals (GET
 * /ads/featured/doorstep) and the popular ads in their sections (GET /ads/popular/doorstep). A
 * tap opens the ad; "Browse all ads" opens the search results for the query (without one, the
 * current search).
 */
public class DsdLandingFragment extends BaseFragment {

    private static final String ARG_QUERY = "query";

    /**
     * Holds the two subscriptions from onCreateView. Clearing it in onDestroyView disposes them
     * and leaves it usable for the next view.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private ViewGroup deals;
    private ViewGroup popular;

    public static DsdLandingFragment newInstance(Query query) {
        DsdLandingFragment fragment = new DsdLandingFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dsd_landing, container, false);
        deals = view.findViewById(R.id.dsd_deals);
        popular = view.findViewById(R.id.dsd_popular);
        // Read once per view; the click lambda captures this value.
        final Query query = requireArguments().getParcelable(ARG_QUERY);
        // The cast requires the fragment to be hosted by MainActivity, otherwise the tap throws
        // ClassCastException.
        view.findViewById(R.id.dsd_browse_all).setOnClickListener(v ->
                ((MainActivity) requireActivity()).showSectionWithQuery(Section.SERP, query));
        requireActivity().setTitle(R.string.market_delivers);
        // A new request is made on every onCreateView, and its rows go into the freshly inflated
        // containers.
        requests.add(ApiWrapper.getDealsOfDayAds().subscribe(
                dealsOfDay -> addSection(deals, getString(R.string.dsd_deals_of_the_day), dealsOfDay.getAds()),
                new ErrorHandler()));
        requests.add(ApiWrapper.getDsdPopularItemsSections().subscribe(sections -> {
            // A null section list adds nothing. Sections with no ads are skipped inside
            // addSection, so they get no header either.
            if (sections.getSections() != null) {
                for (DsdPopularItemsSections.Section section : sections.getSections()) {
                    addSection(popular, section.getTitle(), section.getAds());
                }
            }
        }, new ErrorHandler()));
        return view;
    }

    /**
     * A titled list of ad rows; nothing for no ads.
     */
    private void addSection(ViewGroup into, String title, final List<SimpleAd> ads) {
        // Returning before the header is added means an empty or null list leaves no dangling
        // title.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        // Inflated against the container so the parent's layout params apply, but not attached;
        // addView attaches it explicitly.
        TextView header = (TextView) inflater.inflate(R.layout.list_section_header, into, false);
        header.setText(title);
        into.addView(header);
        for (int i = 0; i < ads.size(); i++) {
            // A final copy of the index for the lambda. The third row, for example, opens the
            // detail screen with the full list and position 2.
            final int position = i;
            AdItemView row = (AdItemView) inflater.inflate(R.layout.ad_list_item, into, false);
            row.bind(ads.get(i), false, false, false, true, false);
            row.setOnClickListener(v -> startActivity(AdDetailActivity.createIntent(requireContext(), ads, position)));
            into.addView(row);
        }
    }

    @Override
    public void onDestroyView() {
        requests.clear();
        super.onDestroyView();
    }
}
