/*
 * Lists the user's own ads for one status, passed as JSON in the intent, with pull-to-refresh,
 * paging on scroll and per-ad actions for paying, discarding, viewing a rejection or deleting.
 * MyAdsAdapter does the loading and reports through onLoadEvent, which drives the refresh spinner
 * via updateRefreshState. A shared refreshing flag keeps a second swipe from starting a load while
 * one is running. Session streams for deleted, posted and edited ads, and the locale-change
 * stream, keep the list current until destroy. A result intent set up front carries the latest ad
 * count, which callers read with getResultCount.
 */
package se.bratato.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarato.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import adapters.LoadEvent;
import adapters.LoadType;
import adapters.MyAdsAdapter;
import adapters.PagingAdapter;

import analytics.AnalyticsClient;
import tracking.EventTracker;
import tracking.TrackingEvents;

import dialogs.DeleteAdDialog;

import java.util.Locale;

import lifecycle.ObserveSession;

import listeners.PagingScrollListener;

import i9.AppLocale;
import session.SessionManager;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.RejectionActivity;
import se.bratato.activity.postedit.AppCheckoutActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.AdProducts;
import se.bratato.api.models.response.PostAd;
import se.bratato.api.models.response.Session;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.models.ProductFlow;

public class AccountAdsSubsetActivity extends BaseActivity implements PagingAdapter.LoadListener {

    private ListView adsList;
    private MyAdsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from the start of a swipe refresh, or any load the adapter reports, until a load event
     * says loading has stopped.
     */
    private boolean refreshing;
    private AdsScrollListener scrollListener;

    /**
     * The status travels as a JSON string and onCreate parses it back with JsonMapper, so the
     * activity must be started through this method.
     */
    public static Intent createIntent(Context context, SimpleAd.Status type) {

        Intent intent = new Intent(context, AccountAdsSubsetActivity.class);
        intent.putExtra("BUNDLE_TYPE", JsonMapper.toJson(type));
        return intent;
    }

    /**
     * Returns -1 when no count was ever reported, since the count extra is only written by the
     * adapter's count listener.
     */
    public static int getResultCount(Intent data) {

        return data.getIntExtra("EXTRA_RESULT_COUNT", -1);
    }

    /**
     * Swipe is disabled while refreshing so a second gesture can't start another load. The spinner
     * starts only when animate is true, so adapter load events, which pass false, can stop it but
     * never start it.
     */
    private void updateRefreshState(boolean isRefreshing, boolean animate) {

        refreshLayout.setEnabled(!isRefreshing);
        if (isRefreshing && animate) {
            refreshLayout.setRefreshing(true);
        } else if (!isRefreshing) {
            refreshLayout.setRefreshing(false);
        }
        refreshing = isRefreshing;
    }

    @Override
    public void onLocaleChanged(Locale locale) {

        super.onLocaleChanged(locale);
        // Recreating rebuilds the titles and list with the new locale's strings.
        recreate();
    }

    @Override
    protected void onSessionChanged(Session current, Session next) {

        // Any session change rebuilds the whole screen; neither session argument is read.
        recreate();
    }

    @Override
    public void onLoadEvent(LoadEvent event) {

        updateRefreshState(event.isLoading(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_ads_subset);

        // getExtras must be non-null here, which holds when the intent came from createIntent.
        String typeString = getIntent().getExtras().getString("BUNDLE_TYPE");
        final SimpleAd.Status type = JsonMapper.fromJson(typeString, SimpleAd.Status.class);

        // Statuses other than these four keep the default title.
        switch (type) {
            case PENDING:
                setTitle(R.string.my_ads_actionbar_title_under_review);
                break;
            case PENDING_PAYMENT:
                setTitle(R.string.my_ads_actionbar_title_pending_payment);
                break;
            case UNCONFIRMED:
                setTitle(R.string.my_ads_actionbar_title_unconfirmed);
                break;
            case REJECTED:
                setTitle(R.string.my_ads_actionbar_title_rejected);
                break;
            default:
                break;
        }

        adsList = findViewById(R.id.subset_ads_list_view);
        adapter = new MyAdsAdapter(getContext(), type);
        adapter.setLoadListener(this);
        adapter.setAdActionListener(new MyAdsAdapter.AdActionListener() {
            @Override
            public void onPayNow(SimpleAd ad) {

                // Asks for the ad's purchasable products; nothing happens when the response has
                // none.
                ApiWrapper.getAvailableProducts(ad.getId())
                        .subscribe(new Consumer<AdProducts>() {
                            @Override
                            public void accept(AdProducts availableProduct) {
                                if (availableProduct.hasProducts()) {

                                    final boolean hasListingProduct = availableProduct.getProducts().hasListing();

                                    // Checkout opens only with a listing product, but the tracking
                                    // below runs whenever any products exist, reporting a fee of 0
                                    // without a listing product.
                                    if (hasListingProduct) {
                                        AppCheckoutActivity.start(AccountAdsSubsetActivity.this, ad.getId(), ad, availableProduct, null, ProductFlow.MY_AD_LISTING);
                                    }

                                    EventTracker.trackEvent("MyAccount", "PayNow", SessionManager.INSTANCE.getAccountId(), ad.getId());
                                    TrackingEvents.trackPayNow(ad, hasListingProduct, hasListingProduct ? availableProduct.getProducts().getListingFee().getAmount().doubleValue() : 0);
                                    new AnalyticsClient(getContext()).logPayNow(ad, hasListingProduct, hasListingProduct ? availableProduct.getProducts().getListingFee().getAmount().doubleValue() : 0);
                                }
                            }
                        }, new ErrorHandler() {
                            @Override
                            protected void onCode(int code) {

                                // Only passes the code on to ErrorHandler's own handling.
                                super.onCode(code);
                            }
                        });
            }

            @Override
            public void onStatusAction(SimpleAd ad) {

                // An unconfirmed ad is removed from the list before the server discard finishes.
                // If the discard fails with an error code, a REFRESH load puts the list back as
                // the server has it.
                if (type == SimpleAd.Status.UNCONFIRMED) {
                    adapter.removeAd(ad.getId());
                    SessionManager.INSTANCE.discardAd(ad.getId())
                            .subscribe(new Action() {
                                @Override
                                public void run() {

                                }
                            }, new ErrorHandler() {
                                @Override
                                protected void onCode(int code) {

                                    adapter.load(LoadType.REFRESH);
                                    super.onCode(code);
                                }
                            });
                } else if (type == SimpleAd.Status.REJECTED) {

                    // Rejected ads open the rejection screen; other statuses do nothing here.
                    startActivity(RejectionActivity.createIntent(getContext(), ad));
                }
            }

            @Override
            public void onDelete(SimpleAd ad) {

                // The dialog takes over deletion, and the list itself changes only when
                // adDeletedEvents emits below.
                DeleteAdDialog.newInstance(ad).show(getSupportFragmentManager(), "delete_ad_dialog");
            }
        });

        // One intent is registered as the result before any count arrives, and the listener keeps
        // rewriting its extra, so the count returned is the last one reported before the activity
        // finishes.
        final Intent intent = new Intent();
        adapter.setCountListener(new MyAdsAdapter.CountListener() {
            @Override
            public void onCountChanged(int count) {

                intent.putExtra("EXTRA_RESULT_COUNT", count);
            }
        });
        setResult(RESULT_OK, intent);

        adsList.setAdapter(adapter);

        // Only the two pending states get a visible divider between rows.
        if (type == SimpleAd.Status.PENDING || type == SimpleAd.Status.PENDING_PAYMENT) {
            adsList.setDivider(new ColorDrawable(getResources().getColor(R.color.linnen_grey)));
            adsList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_item_divider_height));
        }

        refreshLayout = findViewById(R.id.subset_ads_swipe_container);
        refreshLayout.setColorSchemeResources(
                R.color.accent,
                R.color.accent_lighter,
                R.color.red_soft,
                R.color.red_xsoft
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // A swipe while a load is already running is ignored, so REFRESH loads never
                // overlap from this gesture.
                if (!refreshing && refreshLayout != null) {

                    updateRefreshState(true, true);
                    adapter.load(LoadType.REFRESH);
                }
            }
        });

        scrollListener = new AdsScrollListener();
        adsList.setOnScrollListener(scrollListener);

        // Each stream below is bound to end at the DESTROY event, which ties the subscriptions to
        // this activity's lifetime.
        final ObserveSession.Event observeMode = ObserveSession.Event.DESTROY;
        final SessionManager sessionManager = SessionManager.INSTANCE;

        bindToLifecycle(observeMode, sessionManager.adDeletedEvents())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String adId) {

                        adapter.removeAd(adId);
                    }
                }, new ErrorHandler());
        // Posting or editing an ad reloads the list from the start, since the ad's status may have
        // moved it into or out of this subset.
        bindToLifecycle(observeMode, sessionManager.adPostedEvents())
                .subscribe(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd ignored) {

                        adapter.load(LoadType.NEW);
                    }
                }, new ErrorHandler());
        bindToLifecycle(observeMode, sessionManager.adEditedEvents())
                .subscribe(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd ignored) {

                        adapter.load(LoadType.NEW);
                    }
                });
        bindToLifecycle(observeMode, AppLocale.INSTANCE.observeChanging())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean changing) {
                        // Once a locale change ends, a list scrolled to its end with more pages
                        // gets a NEW load, because paging was blocked while the change ran. Every
                        // emission then redraws the rows.
                        if (Boolean.FALSE.equals(changing) && scrollListener.isAtEnd() && scrollListener.canLoadMore()) {
                            adapter.load(LoadType.NEW);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new ErrorHandler());

        // The initial load runs after all listeners and subscriptions are in place, so its first
        // load event can reach the refresh state.
        adapter.load(LoadType.NEW);
    }

    private class AdsScrollListener extends PagingScrollListener {

        /**
         * Paging is allowed only when the adapter exists, is idle, has no error and reports more
         * pages; all four must hold.
         */
        private boolean canLoadMore() {

            return adapter != null
                    && !adapter.isLoading()
                    && !adapter.hasError()
                    && adapter.hasMorePages();
        }

        @Override
        protected void onScrollChanged(boolean isScrollingDown) {

            // Paging is held off during a locale change, and the locale subscription catches up
            // once it ends.
            if (!AppLocale.INSTANCE.isChanging() && isScrollingDown && canLoadMore()) {
                adapter.load(LoadType.PAGE);
            }
        }
    }
}
