package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarato.R;

import java.util.List;

import se.bratato.api.models.response.SimpleAd;
import se.bratato.widget.AdItemView;

/**
 * A fixed list of ads of one shop or project, one ad row each.
 */
public class SubShopAdsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SimpleAd> ads;

    public SubShopAdsAdapter(Context context, String subShopId, List<SimpleAd> ads) {
        this.inflater = LayoutInflater.from(context);
        this.ads = ads;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdItemView view = convertView instanceof AdItemView
                ? (AdItemView) convertView
                : (AdItemView) inflater.inflate(R.layout.ad_list_item, parent, false);
        view.bind(ads.get(position), false, false, false, true, false);
        return view;
    }
}
