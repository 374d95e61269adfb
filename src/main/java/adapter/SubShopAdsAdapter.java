package adapter;

import android.content.Context;

import java.util.List;

import se.bratato.api.models.response.SimpleAd;
import serp.SerpAdapter;

/**
 * A fixed list of ads of one shop or project, one ad row each, without the search's highlights.
 */
public class SubShopAdsAdapter extends SerpAdapter {

    public SubShopAdsAdapter(Context context, String subShopId, List<SimpleAd> ads) {
        super(context, false);
        setAds(ads);
    }
}
