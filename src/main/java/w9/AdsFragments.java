/*
 * Shows a shop's ads in a list built in code, with a search box above it for premium shops. Both
 * the first load and each search go through load, which disposes any request still running before
 * subscribing, so only the latest response fills the list; onDestroyView disposes it too. Each
 * response replaces the adapter and the click listener together, so a tap opens the same results
 * the list shows.
 */
package w9;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drarato.R;

import java.util.List;

import adapter.SubShopAdsAdapter;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.GetSerp;
import se.bratato.api.models.response.Shop;
import se.bratato.api.models.response.SimpleAd;

/**
 * The shop's ads tab: the shop's published ads; a premium member's shop can also be searched.
 * Tapping an ad opens it, swipeable through the list.
 */
public class AdsFragments extends Fragment {

    private String shopId;
    private ListView listView;
    private Disposable request;

    public static AdsFragments newInstance(Shop shop, boolean isPremiumMember) {
        Bundle args = new Bundle();
        args.putString("shop_id", shop.getId());
        args.putBoolean("premium", isPremiumMember);
        AdsFragments fragment = new AdsFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read each time the view is built; both the full load and searches use it.
        shopId = requireArguments().getString("shop_id");
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (requireArguments().getBoolean("premium")) {
            final EditText search = new EditText(requireContext());
            search.setSingleLine(true);
            search.setHint(R.string.search_hint);
            search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A query that trims to empty, such as spaces only, loads the full list again;
                    // the action id is not checked, so any editor action runs the search and is
                    // reported as handled.
                    String query = search.getText().toString().trim();
                    load(query.isEmpty() ? ApiWrapper.getShopAds(shopId) : ApiWrapper.getShopAdsByQuery(shopId, query));
                    return true;
                }
            });
            content.addView(search);
        }
        listView = new ListView(requireContext());
        // Height 0 with weight 1 lets the list fill whatever space the search box leaves.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        load(ApiWrapper.getShopAds(shopId));
        return content;
    }

    private void load(Observable<GetSerp> ads) {
        // Disposing the earlier request stops an older, slower response from overwriting newer
        // results.
        if (request != null) {
            request.dispose();
        }
        request = ads.subscribe(new Consumer<GetSerp>() {
            @Override
            public void accept(GetSerp response) {
                final List<SimpleAd> results = response.getSerp().getResults();
                listView.setAdapter(new SubShopAdsAdapter(requireContext(), shopId, results));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The whole result list and the tapped position go to the detail screen so
                        // it can swipe through the list.
                        startActivity(AdDetailActivity.createIntent(requireContext(), results, position));
                    }
                });
            }
        }, new ErrorHandler());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a late response from setting an adapter on a list whose view is gone.
        if (request != null) {
            request.dispose();
        }
    }
}
