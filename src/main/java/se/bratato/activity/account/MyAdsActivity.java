/*
 * Shows the signed-in account's ads in a paged list, with four status panels above it, and reacts
 * to taps on rows, panels and per-ad actions. The AdsAdapter drives loading: it reports load state
 * through onLoadEvent, which keeps the swipe-to-refresh control in step, and reports status counts
 * through onCountsChanged, which shows or hides the panels. A NEW load comes from onCreate, from
 * session, posting, editing and locale events, and from subset screens that return a changed
 * count. A REFRESH load comes from the swipe gesture, and a PAGE load from scrolling down. The
 * refreshing flag, shared by setRefreshState and the refresh listener, stops a swipe from starting
 * a second load while one is running.
 */
package se.bratato.activity.account;

import listeners.PagingScrollListener;
import scroll.ScrollDispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarato.R;

import ads.AdsAdapter;
import adapters.LoadEvent;
import adapters.LoadType;
import adapters.PagingAdapter;

import location.LocationItem;
import location.LocationRepository;

import i9.AppLocale;
import session.SessionManager;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsDevice;
import analytics.AnalyticsParam;
import tracking.EventTracker;
import tracking.TrackingEvents;

import category.Category2;
import category.CategoryRepository;

import dialogs.DeleteAdDialog;

import lifecycle.ObserveSession;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.PromotionActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.postedit.PostEditAdActivity;
import se.bratato.api.models.response.PostAd;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.mvvm.view.activity.PostAdV2Activity;
import se.bratato.widget.MyAdsPanel;

public class MyAdsActivity extends BaseActivity implements PagingAdapter.LoadListener, AdsAdapter.CountsListener  {

    private AdsAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in a field so the locale handler in onCreate can ask whether the list sits at its end
     * and whether another page may load.
     */
    private EndlessScrollListener loadMoreListener;

    /**
     * Set only through setRefreshState, so it mirrors the adapter's last reported load state as
     * well as swipe-started refreshes.
     */
    private boolean refreshing;

    private MyAdsPanel rejectedPanel;
    private MyAdsPanel unconfirmedPanel;
    private MyAdsPanel pendingPanel;
    /**
     * Icon and tooltip are looked up in the pending group only; the pending-payment group inflates
     * the same layout, but its copies are never touched here.
     */
    private View pendingIcon;
    private View pendingTooltip;
    private MyAdsPanel pendingPaymentPanel;

    /**
     * Per-ad actions raised by the adapter's rows; each handler takes the tapped ad and either
     * opens a dialog or starts another screen.
     */
    private AdsAdapter.AdActionListener adActionListener = new AdsAdapter.AdActionListener() {
        @Override
        public void onDeleteClick(SimpleAd ad) {
            // Deletion is left to the dialog; nothing here reloads the list after it.
            DeleteAdDialog.newInstance(ad).show(getSupportFragmentManager(), "delete_ad_dialog");
        }

        @Override
        public void onPromoteClick(SimpleAd ad) {
            // The promote tap is reported to four separate trackers before the promotion screen
            // opens.
            String screenName = getScreenName();
            EventTracker.trackEvent(screenName, "PromoteAd",
                    SessionManager.INSTANCE.getAccountId(), ad.getId());
            new AnalyticsClient(BratatoApplication.appContext)
                    .logAdEvent(AnalyticsClient.AnalyticsEvent.PROMOTE_AD_TAP, ad);

            Map<TrackingEvents.EventParam, Object> params = new HashMap<>();
            params.put(TrackingEvents.EventParam.PAGE, "MyAds");
            TrackingEvents.trackEvent(TrackingEvents.EventType.PROMOTE_AD,
                    ad.getCategory().getId(), ad.getLocation().getId(), ad, params);

            // The repository node for the ad's location supplies the region through getParent, and
            // the category's parent supplies the parent-category fields sent below.
            LocationItem.LocationNode location = LocationRepository.INSTANCE
                    .getLocation(ad.getLocation().getId());
            LocationItem.LocationNode region = location.getParent();
            Category2 category = CategoryRepository.INSTANCE.getCategory(ad.getCategory().getId());
            Category2 parentCategory = category.getParent();
            String analyticsScreen = getScreenName();

            // Every parameter is computed eagerly, so each lookup above must succeed before the
            // promotion screen is started.
            Analytics.trackEvent(analyticsScreen, "PromoteAd", "", new AnalyticsParam[]{
                    AnalyticsParam.adId(ad.getId()),
                    AnalyticsParam.adTitle(ad.getTitle()),
                    AnalyticsParam.buyNow(ad.getFeatures().isBuyNow() ? "Yes" : "No"),
                    AnalyticsParam.parentCategoryName(parentCategory.getName()),
                    AnalyticsParam.parentCategoryId(parentCategory.getId().toString()),
                    AnalyticsParam.parentCategoryKey(parentCategory.getKey()),
                    AnalyticsParam.categoryName(category.getName()),
                    AnalyticsParam.categoryId(category.getId().toString()),
                    AnalyticsParam.parentLocationName(region.getName()),
                    AnalyticsParam.parentLocationId(Integer.toString(region.getId())),
                    AnalyticsParam.locationName(location.getName()),
                    AnalyticsParam.locationId(Integer.toString(location.getId())),
                    AnalyticsParam.platform(AnalyticsDevice.getPlatform()),
                    AnalyticsParam.price(ad.getPriceInNumber()),
                    AnalyticsParam.osVersion(AnalyticsDevice.getOsVersion()),
                    AnalyticsParam.adType(AnalyticsDevice.getAdTypeName(ad.getType())),
                    AnalyticsParam.shopName(ad.hasShop() ? ad.getShop().getName() : ""),
                    AnalyticsParam.loggedIn(SessionManager.INSTANCE.isLoggedIn() ? "Yes" : "No")});
            Activity activity = MyAdsActivity.this;
            // The false flag is passed through unchanged to PromotionActivity's deeplink intent.
            startActivity(PromotionActivity.createDeeplinkIntent(activity, ad, false));
        }

        @Override
        public void onEditClick(SimpleAd ad) {
            Category2 category = CategoryRepository.INSTANCE.getCategory(ad.getCategory().getId());

            // The editor is chosen per category: categories that support the V2 flow open
            // PostAdV2Activity, and all others open the older PostEditAdActivity.
            if (category.supportsPostAdV2()) {
                startActivity(PostAdV2Activity.createEditIntent(getActivity(), ad.getId()));
            } else {
                startActivity(PostEditAdActivity.createEditIntent(MyAdsActivity.this, ad.getId()));
            }
        }

    };

    public static Intent newIntent(final Context context) {
        return new Intent(context, MyAdsActivity.class);
    }

    /**
     * Adds four non-selectable header views in a fixed order: rejected, pending, pending payment,
     * unconfirmed. The item click handler subtracts exactly four, so adding or removing a header
     * means changing that offset too.
     */
    private void setupHeaders() {
        LayoutInflater inflater = getLayoutInflater();

        FrameLayout header = (FrameLayout)inflater.inflate(R.layout.fragment_user_ads_header,
                listView, false);
        listView.addHeaderView(header, null, false);
        rejectedPanel = ((MyAdsPanel)header.findViewById(R.id.user_ads_header_panel))
                .setTitleResource(R.string.my_ads_rejected_title)
                .setBodyResource(R.string.my_ads_rejected_text)
                .setDanger(true)
                .setOnPanelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Activity activity = getActivity();
                        // Request code 102 must match the rejected case in onActivityResult, or a
                        // changed count on return will not trigger a reload.
                        startActivityForResult(AccountAdsSubsetActivity.createIntent(activity,
                                SimpleAd.Status.REJECTED), 102);
                    }
                });

        ViewGroup pendingGroup = (ViewGroup)inflater
                .inflate(R.layout.fragment_user_ads_pending, listView, false);
        pendingIcon = pendingGroup.findViewById(R.id.user_ads_pending_icon);
        pendingTooltip = pendingGroup.findViewById(R.id.user_ads_pending_tooltip);
        listView.addHeaderView(pendingGroup, null, false);
        pendingPanel = ((MyAdsPanel)pendingGroup.findViewById(R.id.user_ads_pending_panel))
                .setTitleResource(R.string.my_ads_pending_title)
                .setStyle(MyAdsPanel.CounterStyle.SNOW_SLUSH)
                .setBodyResource(R.string.my_ads_pending_text)
                .setOnPanelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Activity activity = getActivity();
                        // Request code 103 pairs with the pending case in onActivityResult.
                        startActivityForResult(AccountAdsSubsetActivity.createIntent(activity,
                                SimpleAd.Status.PENDING), 103);
                    }
                });

        // Reuses the pending layout, so this panel gets the same view id and styling, but its own
        // title, body and request code.
        ViewGroup pendingPaymentGroup = (ViewGroup)inflater
                .inflate(R.layout.fragment_user_ads_pending, listView, false);
        listView.addHeaderView(pendingPaymentGroup, null, false);
        pendingPaymentPanel = ((MyAdsPanel)pendingPaymentGroup.findViewById(R.id.user_ads_pending_panel))
                .setTitleResource(R.string.my_ads_pending_payment_title)
                .setStyle(MyAdsPanel.CounterStyle.SNOW_SLUSH)
                .setBodyResource(R.string.my_ads_pending_payment_text)
                .setOnPanelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Activity activity = getActivity();
                        startActivityForResult(AccountAdsSubsetActivity.createIntent(activity,
                                SimpleAd.Status.PENDING_PAYMENT), 105);
                    }
                });

        // The header variable is reused for a second inflation of the same layout; the rejected
        // panel keeps its reference to the first one.
        header = (FrameLayout)inflater.inflate(R.layout.fragment_user_ads_header, listView, false);
        listView.addHeaderView(header, null, false);
        unconfirmedPanel = ((MyAdsPanel)header.findViewById(R.id.user_ads_header_panel))
                .setTitleResource(R.string.my_ads_unconfirmed_title)
                .setBodyResource(R.string.my_ads_unconfirmed_text)
                .setDanger(true)
                .setOnPanelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Activity activity = getActivity();
                        startActivityForResult(AccountAdsSubsetActivity.createIntent(activity,
                                SimpleAd.Status.UNCONFIRMED), 101);
                    }
                });
    }

    /**
     * Swiping is disabled while loading. The spinner is switched on only when animate is also
     * true, and switched off whenever loading ends. For example, a swipe calls this with true and
     * true: the spinner shows and refreshing becomes true. A later adapter event with isLoading
     * false hides it and re-enables swiping. An adapter event with loading true and animate false
     * leaves the spinner as it was.
     */
    private void setRefreshState(final boolean loading, final boolean animate) {
        swipeRefreshLayout.setEnabled(!loading);

        if (loading && animate) {
            swipeRefreshLayout.setRefreshing(true);
        } else if (!loading) {
            swipeRefreshLayout.setRefreshing(false);
        }

        refreshing = loading;

    }

    /**
     * A count of zero hides the matching panel. Only the pending-payment check uses
     * greater-than-zero, so a negative value hides that panel, while the other three show any
     * non-zero count. Showing or hiding pending also toggles its icon and tooltip.
     */
    private void setPanelCounts(int unconfirmed, int rejected, int pending, int pendingPayment) {
        if (unconfirmed == 0) {
            unconfirmedPanel.setVisibility(View.GONE);
        } else {
            unconfirmedPanel.setCount(unconfirmed);
            unconfirmedPanel.setVisibility(View.VISIBLE);
        }
        if (rejected == 0) {
            rejectedPanel.setVisibility(View.GONE);
        } else {
            rejectedPanel.setCount(rejected);
            rejectedPanel.setVisibility(View.VISIBLE);
        }
        if (pending == 0) {
            pendingIcon.setVisibility(View.GONE);
            pendingTooltip.setVisibility(View.GONE);
            pendingPanel.setVisibility(View.GONE);
        } else {
            pendingPanel.setCount(pending);
            pendingPanel.setVisibility(View.VISIBLE);
            pendingIcon.setVisibility(View.VISIBLE);
            pendingTooltip.setVisibility(View.VISIBLE);
        }
        if (pendingPayment > 0) {
            pendingPaymentPanel.setCount(pendingPayment);
            pendingPaymentPanel.setVisibility(View.VISIBLE);
        } else {
            pendingPaymentPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadEvent(final LoadEvent loadState) {
        // Adapter-started loads pass animate false, so they block swiping without showing the
        // spinner.
        setRefreshState(loadState.isLoading(), false);
    }

    @Override
    public void onCountsChanged(final int unconfirmed, final int rejected, final int pending,
                                final int pendingPayment) {
        // Counts come from the adapter after it loads, so the panels refresh on every load type.
        setPanelCounts(unconfirmed, rejected, pending, pendingPayment);
    }

    /**
     * Reloads only on RESULT_OK for codes 101 to 103 and 105, and only when the subset screen reports a
     * count different from the panel's. For example, a panel showing 3 with a returned count of 2
     * triggers a NEW load, while 3 and 3 does nothing. Other codes leave panel null.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            MyAdsPanel panel = null;

            switch (requestCode) {
            case 101:
                panel = unconfirmedPanel;
                break;

            case 102:
                panel = rejectedPanel;
                break;

            case 103:
                panel = pendingPanel;
                break;

            case 105:
                panel = pendingPaymentPanel;
                break;

            default:
                break;
            }

            if (panel != null
                    && panel.getCount() != AccountAdsSubsetActivity.getResultCount(data)) {
                // NEW reloads both the list and the counts, so the panel shown to the user catches
                // up with the subset screen's changes.
                adapter.load(LoadType.NEW);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags crash reports from this screen with the same name used for screen tracking.
        com.bugsnag.android.Bugsnag.setContext("MyAds");
        setContentView(R.layout.activity_my_ads);
        setTitle(R.string.my_account_my_ads);

        // Each subscription is tied to the DESTROY lifecycle event and is set up before the
        // adapter is assigned further down, so any callback arriving earlier would find adapter
        // unset.
        bindToLifecycle(ObserveSession.Event.DESTROY, SessionManager.INSTANCE.observeSwrveId())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String swrveId) {
                        adapter.setSwrveId(swrveId);
                    }
                });
        // An account switch, a newly posted ad and an edited ad each start a fresh NEW load.
        bindToLifecycle(ObserveSession.Event.DESTROY, SessionManager.INSTANCE.observeAccountChanges())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String input) {
                        adapter.load(LoadType.NEW);
                    }
                });
        bindToLifecycle(ObserveSession.Event.DESTROY, SessionManager.INSTANCE.adPostedEvents())
                .subscribe(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd input) {
                        adapter.load(LoadType.NEW);
                    }
                });
        bindToLifecycle(ObserveSession.Event.DESTROY, SessionManager.INSTANCE.adEditedEvents())
                .subscribe(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd input) {
                        adapter.load(LoadType.NEW);
                    }
                });
        // While the locale is changing, EndlessScrollListener skips paging. When the change ends
        // with the list parked at its end and more pages available, a NEW load replaces the page
        // that was skipped. The data set is redrawn on every emission so rows pick up the new
        // locale.
        bindToLifecycle(ObserveSession.Event.DESTROY, AppLocale.INSTANCE.observeChanging())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean changing) {
                        // Guards the case where the locale stream emits before onCreate has
                        // created the adapter.
                        if (adapter != null) {
                            if (Boolean.FALSE.equals(changing) && loadMoreListener.isAtEnd()
                                    && loadMoreListener.canLoadMore()) {
                                adapter.load(LoadType.NEW);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        listView = findViewById(R.id.swipe_list_view);
        adapter = new AdsAdapter(getContext(), adActionListener);
        // The activity listens for both load state and counts, wiring the adapter to
        // setRefreshState and setPanelCounts.
        adapter.setLoadListener(this);
        adapter.setCountsListener(this);
        // Headers are added before setAdapter, which ListView requires on older platform versions.
        setupHeaders();
        listView.setAdapter(adapter);

        // The dispatcher lets several scroll listeners share the single listener slot ListView
        // offers.
        ScrollDispatcher scrollDispatcher = new ScrollDispatcher();
        listView.setOnScrollListener(scrollDispatcher);
        scrollDispatcher.addListener(loadMoreListener = new EndlessScrollListener());

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent, R.color.accent_lighter,
                R.color.red_soft, R.color.red_xsoft);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refreshing check drops a swipe that arrives while any load, including a page
                // load, is still running.
                if (!refreshing && swipeRefreshLayout != null) {
                    setRefreshState(true, true);
                    adapter.load(LoadType.REFRESH);
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // four header views sit above the adapter's items
                if (adapter.getItem(position - 4) != null) {
                    Activity activity = getActivity();
                    // The full ad list and the adjusted index are both passed on, so the detail
                    // screen receives the whole list along with the tapped ad's index.
                    startActivity(AdDetailActivity.createIntent(activity, adapter.getAds(), position - 4));
                }
            }
        });

        // The first load runs once the adapter, headers and listeners are all in place.
        adapter.load(LoadType.NEW);
    }

    @Override
    protected void onResume() {
        // Screen views are tracked on every resume, including returns from the subset, detail and
        // edit screens.
        super.onResume();

        String screenName = getScreenName();
        Analytics.trackScreen(screenName);
        EventTracker.trackScreen(screenName);
        TrackingEvents.trackScreen(screenName);
    }

    private String getScreenName() {
        // A fixed name shared by screen tracking and promote-event tracking, and matching the PAGE
        // value in onPromoteClick.
        return "MyAds";
    }

    /**
     * Requests the next page when scrolling down, unless the locale is changing or canLoadMore
     * refuses.
     */
    private class EndlessScrollListener extends PagingScrollListener {

        @Override
        protected void onScrollChanged(boolean isScrollingDown) {
            if (!AppLocale.INSTANCE.isChanging() && isScrollingDown && canLoadMore()) {
                adapter.load(LoadType.PAGE);
            }
        }

        /**
         * For example, if the adapter has an error from a failed page, this returns false and
         * further scrolling will not retry; a NEW or REFRESH load must run instead.
         */
        private boolean canLoadMore() {
            return adapter != null && !adapter.isLoading() && !adapter.hasError() && adapter.hasMorePages();
        }

    }

}
