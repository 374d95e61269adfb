/*
 * Lists the account's ads in a single state in a ListView, with action buttons whose visibility
 * follows that state. PagingAdapter drives loading and calls onListChanged after each page and
 * each removal; this class passes that on to the count listener. Every button calls the action
 * listener, so it must be set before a row can be tapped.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarato.R;

import io.reactivex.Observable;

import se.bratato.api.ApiWrapper;
import se.bratato.api.models.response.GetAds;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.widget.AdItemView;

import util.ViewUtils;

/**
 * The account's ads in one state. Rows offer Pay now (pending payment), the state's own action
 * (discard an unconfirmed ad, see why an ad was rejected) and Delete. The count listener hears the
 * number of ads listed after every change.
 */
public class MyAdsAdapter extends PagingAdapter {

    public interface AdActionListener {
        void onPayNow(SimpleAd ad);

        void onStatusAction(SimpleAd ad);

        void onDelete(SimpleAd ad);
    }

    public interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Fixed at construction. It chooses both the request and which buttons the rows show.
     */
    private final SimpleAd.Status status;
    private AdActionListener adActionListener;
    private CountListener countListener;

    public MyAdsAdapter(Context context, SimpleAd.Status status) {
        super(context);
        this.status = status;
    }

    public void setAdActionListener(AdActionListener adActionListener) {
        this.adActionListener = adActionListener;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    protected Observable<GetAds> firstPage() {
        return ApiWrapper.getAds(status);
    }

    @Override
    protected void onListChanged() {
        if (countListener != null) {
            // getCount is the number of ads loaded so far, not a total from the server.
            countListener.onCountChanged(getCount());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_ads_list_item, parent, false);
        }
        final SimpleAd ad = getItem(position);
        ((AdItemView) convertView.findViewById(R.id.my_ads_item_ad)).bind(ad, false, false, false, true, false);

        View payNow = convertView.findViewById(R.id.my_ads_item_pay_now);
        ViewUtils.setVisible(payNow, status == SimpleAd.Status.PENDING_PAYMENT);
        payNow.setOnClickListener(v -> adActionListener.onPayNow(ad));

        TextView statusAction = convertView.findViewById(R.id.my_ads_item_status_action);
        // Only unconfirmed and rejected ads show this button. Its label is Discard for unconfirmed
        // ads and See why otherwise, which here means rejected.
        ViewUtils.setVisible(statusAction, status == SimpleAd.Status.UNCONFIRMED || status == SimpleAd.Status.REJECTED);
        statusAction.setText(status == SimpleAd.Status.UNCONFIRMED ? R.string.my_ads_discard : R.string.my_ads_see_why);
        statusAction.setOnClickListener(v -> adActionListener.onStatusAction(ad));

        View delete = convertView.findViewById(R.id.my_ads_item_delete);
        // Delete is offered in every state, so it is made visible whatever the layout's default
        // is.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> adActionListener.onDelete(ad));
        return convertView;
    }
}
