/*
 * Lists the account's published ads and, each time a new first page is requested, fires a separate
 * request that counts the ads in four other states. firstPage starts that count request as it
 * builds the published-ads request, so every reload refreshes both the list and the counts. Rows
 * are recycled views whose three action buttons get fresh click handlers on every bind. The counts
 * reach the UI only through the optional CountsListener, and row actions only through the
 * AdActionListener given at construction.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarato.R;

import adapters.PagingAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.GetAds;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.widget.AdItemView;

import tracking.EventTracker;

/**
 * The account's published ads (My ads), each row with Edit, Promote and Delete. Every new first
 * page also counts the ads waiting in the other states (unconfirmed, rejected, pending, pending
 * payment) for the status panels.
 */
public class AdsAdapter extends PagingAdapter {

    /**
     * Receives the row actions; each method gets the ad of the row that was tapped.
     */
    public interface AdActionListener {
        void onDeleteClick(SimpleAd ad);

        void onPromoteClick(SimpleAd ad);

        void onEditClick(SimpleAd ad);
    }

    public interface CountsListener {
        void onCountsChanged(int unconfirmed, int rejected, int pending, int pendingPayment);
    }

    /**
     * Required: getView calls it on every tap without a null check.
     */
    private final AdActionListener actionListener;
    private CountsListener countsListener;
    /**
     * The count request in flight, kept so that a newer first page can cancel it.
     */
    private Disposable countsRequest;
    /**
     * Null until setSwrveId is called, and then passed to the tracker as null.
     */
    private String swrveId;

    public AdsAdapter(Context context, AdActionListener actionListener) {
        super(context);
        this.actionListener = actionListener;
    }

    public void setCountsListener(CountsListener countsListener) {
        this.countsListener = countsListener;
    }

    /**
     * The id row actions are tracked under.
     */
    public void setSwrveId(String swrveId) {
        this.swrveId = swrveId;
    }

    @Override
    protected Observable<GetAds> firstPage() {
        // Runs as soon as the first page is asked for, not when the returned Observable is
        // subscribed.
        loadCounts();
        return ApiWrapper.getAds(SimpleAd.Status.PUBLISHED);
    }

    private void loadCounts() {
        // Cancelling the older request stops a slower, stale result from arriving after a newer
        // one and overwriting its counts.
        if (countsRequest != null) {
            countsRequest.dispose();
        }
        // zip emits once, after all four lists arrive; if any one request fails, ErrorHandler gets
        // the error and no counts are reported.
        countsRequest = Observable.zip(ApiWrapper.getAds(SimpleAd.Status.UNCONFIRMED),
                ApiWrapper.getAds(SimpleAd.Status.REJECTED), ApiWrapper.getAds(SimpleAd.Status.PENDING),
                ApiWrapper.getAds(SimpleAd.Status.PENDING_PAYMENT),
                (unconfirmed, rejected, pending, pendingPayment) -> new int[]{count(unconfirmed),
                        count(rejected), count(pending), count(pendingPayment)})
                .subscribe(counts -> {
                    // Without a listener the counts are still fetched but dropped.
                    if (countsListener != null) {
                        countsListener.onCountsChanged(counts[0], counts[1], counts[2], counts[3]);
                    }
                }, new ErrorHandler());
    }

    private static int count(GetAds ads) {
        // A response with no list counts as 0 ads, not as an error.
        return ads.getAds() == null ? 0 : ads.getAds().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_ads_list_item, parent, false);
        }
        final SimpleAd ad = getItem(position);
        ((AdItemView) convertView.findViewById(R.id.my_ads_item_ad)).bind(ad, false, false, false, true, true);
        bindAction(convertView, R.id.my_ads_item_edit, v -> {
            EventTracker.trackEvent("MyAds", "EditAd", swrveId, ad.getId());
            actionListener.onEditClick(ad);
        });
        // Unlike Edit and Delete, Promote records no event before calling the listener.
        bindAction(convertView, R.id.my_ads_item_promote, v -> actionListener.onPromoteClick(ad));
        bindAction(convertView, R.id.my_ads_item_delete, v -> {
            EventTracker.trackEvent("MyAds", "DeleteAd", swrveId, ad.getId());
            actionListener.onDeleteClick(ad);
        });
        return convertView;
    }

    /**
     * Runs on every bind, so a recycled row always shows the button and its handler acts on the
     * row's current ad, not the one it last showed.
     */
    private static void bindAction(View row, int id, View.OnClickListener listener) {
        View action = row.findViewById(id);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(listener);
    }
}
