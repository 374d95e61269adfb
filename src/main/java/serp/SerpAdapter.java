/*
 * Adapts a list of ads to a ListView, one recycled AdItemView per row. adsOf flattens a Serp
 * response into such a list. Fragments feed it with setAds for a fresh first page or addAds for
 * later pages, and both notify the list to redraw.
 */
package serp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.Serp;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.widget.AdItemView;

/**
 * Ad rows of a list of search results: one AdItemView each, top ads and bump ups highlighted.
 */
public class SerpAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SimpleAd> ads = new ArrayList<>();
    private final boolean highlight;

    public SerpAdapter(Context context) {
        this(context, true);
    }

    /**
     * highlight: whether top ads and bump ups are highlighted.
     */
    protected SerpAdapter(Context context, boolean highlight) {
        this.inflater = LayoutInflater.from(context);
        this.highlight = highlight;
    }

    /**
     * The ads a serp lists: its top ads first, when asked for, then its results.
     */
    public static List<SimpleAd> adsOf(Serp serp, boolean withTopAds) {
        List<SimpleAd> ads = new ArrayList<>();
        // Top ads are added only on request, so callers can leave them out of later pages; a null
        // results list adds nothing.
        if (withTopAds && serp.hasTopAds()) {
            ads.addAll(serp.getTopAds());
        }
        if (serp.getResults() != null) {
            ads.addAll(serp.getResults());
        }
        return ads;
    }

    public void setAds(List<SimpleAd> newAds) {
        ads.clear();
        addAds(newAds);
    }

    public void addAds(List<SimpleAd> moreAds) {
        ads.addAll(moreAds);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so callers see any later changes to it.
     */
    public List<SimpleAd> getAds() {
        return ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public SimpleAd getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is already an AdItemView; otherwise a new one is
        // inflated from ad_list_item.
        AdItemView view = convertView instanceof AdItemView
                ? (AdItemView) convertView
                : (AdItemView) inflater.inflate(R.layout.ad_list_item, parent, false);
        view.bind(ads.get(position), false, highlight, highlight, true, false);
        return view;
    }
}
