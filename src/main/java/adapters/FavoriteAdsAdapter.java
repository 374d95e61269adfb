/*
 * Lists favourite ads in a ListView. Paging, loading state and errors come from PagingAdapter;
 * this class supplies only the first-page request and the row view.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarato.R;

import io.reactivex.Observable;

import se.bratato.api.ApiWrapper;
import se.bratato.api.models.response.GetAds;
import se.bratato.widget.AdItemView;

/**
 * The ads the user has marked as favourites (GET /ads?favorites=true).
 */
public class FavoriteAdsAdapter extends PagingAdapter {

    public FavoriteAdsAdapter(Context context) {
        super(context);
    }

    @Override
    protected Observable<GetAds> firstPage() {
        return ApiWrapper.getFavoriteAds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place, and a missing one is inflated. Either way the row's
        // root is cast to AdItemView, so the layout's root must be one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ad_list_item, parent, false);
        }
        ((AdItemView) convertView).bind(getItem(position), false, true, true, true, false);
        return convertView;
    }
}
