/*
 * Lists a sub-shop's ads under a section header and opens the ad detail screen on tap.
 * createIntent serializes the sub-shop and the ad list to JSON extras. onCreate parses them back,
 * titles the screen with the sub-shop name and hands the ads to SubShopAdsAdapter. The parsed
 * sub-shop stays in a field so that onResume can report its slug and id.
 */
package se.bratato.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarato.R;

import adapter.SubShopAdsAdapter;

import tracking.Analytics;
import analytics.AnalyticsParam;
import tracking.EventTracker;

import java.util.Arrays;
import java.util.List;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.SimpleSubShop;
import se.bratato.json.JsonMapper;

public class PropertyShopAdsActivity extends BaseActivity {

    private static final String EXTRA_SUB_SHOP = "extraSubShop";
    private static final String EXTRA_ADS = "extraAds";
    private static final String EXTRA_ADS_TITLE = "extraAdsTitle";

    /**
     * Set in onCreate and read in onResume, which always runs after it.
     */
    private SimpleSubShop subShop;

    public static Intent createIntent(Context context, SimpleSubShop subShop, List<SimpleAd> ads, String title) {
        return new Intent(context, PropertyShopAdsActivity.class)
                .putExtra(EXTRA_SUB_SHOP, JsonMapper.toJson(subShop))
                .putExtra(EXTRA_ADS, JsonMapper.toJson(ads))
                .putExtra(EXTRA_ADS_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_ads);
        Bundle extras = getIntent().getExtras();
        // Arrays.asList gives a fixed-size list backed by the parsed array; the same list is later
        // passed to AdDetailActivity.
        final List<SimpleAd> ads = Arrays.asList(JsonMapper.fromJson(extras.getString(EXTRA_ADS), SimpleAd[].class));
        String adsTitle = extras.getString(EXTRA_ADS_TITLE);
        ListView subShopListView = findViewById(R.id.property_ads_list_view);
        subShop = JsonMapper.fromJson(extras.getString(EXTRA_SUB_SHOP), SimpleSubShop.class);
        setTitle(subShop.getName());
        subShopListView.setAdapter(new SubShopAdsAdapter(this, subShop.getId(), ads));
        TextView headerView = (TextView) getLayoutInflater().inflate(R.layout.list_section_header, subShopListView, false);
        headerView.setText(adsTitle);
        // The header takes list position 0, which shifts every ad down by one.
        subShopListView.addHeaderView(headerView);
        subShopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Taps on the header are ignored. For ads, the index is the position minus one, so
                // the first ad, at position 1, opens index 0 of ads.
                if (position == 0) {
                    return;
                }
                Analytics.trackEvent("SubShopAds", "Ad");
                EventTracker.trackEvent("SubShopAds", "Ad");
                startActivity(AdDetailActivity.createIntent(getActivity(), ads, position - 1));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("SubShopAds", AnalyticsParam.slug(subShop.getSlug()));
        EventTracker.trackScreen("SubShopAds", "SubShop id", subShop.getId());
    }
}
