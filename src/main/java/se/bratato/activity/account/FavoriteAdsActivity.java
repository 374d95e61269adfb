/*
 * Lists the user's favorite ads with pull-to-refresh, paging on scroll and a tap that opens the ad
 * detail. initViews builds the layout, adapter and listeners, and runs again on each session
 * change, replacing the adapter and scroll listener. onCreate registers the event subscriptions
 * once, before the first initViews. Those handlers read the adapter field at the moment an event
 * arrives, so they always act on the current adapter. The refreshing flag and updateRefreshState
 * keep swipe and adapter load events in step.
 */
package se.bratato.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import io.reactivex.functions.Consumer;

import adapters.FavoriteAdsAdapter;
import adapters.LoadEvent;
import adapters.LoadType;
import adapters.PagingAdapter;

import tracking.EventTracker;
import tracking.TrackingEvents;

import lifecycle.ObserveSession;

import listeners.PagingScrollListener;

import i9.AppLocale;
import session.SessionManager;

import se.bratato.activity.BaseActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.PostAd;
import se.bratato.api.models.response.Session;
import se.bratato.api.models.response.SimpleAd;

public class FavoriteAdsActivity extends BaseActivity implements PagingAdapter.LoadListener {

    private FavoriteAdsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private boolean refreshing;
    private FavoritesScrollListener scrollListener;

    public static Intent createIntent(Context context) {

        return new Intent(context, FavoriteAdsActivity.class);
    }

    /**
     * Disables swipe while loading. Only a swipe, with animate true, starts the spinner; adapter
     * load events can only stop it.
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
    protected void onSessionChanged(Session current, Session next) {

        // The views are rebuilt in place rather than by recreating the activity, so the onCreate
        // subscriptions stay alive.
        initViews();
    }

    /**
     * Each call sets the content view again, makes a new adapter and scroll listener, starts a NEW
     * load, and asks the session manager to fetch favorites.
     */
    public void initViews() {

        setTitle(R.string.favorites_actionbar_title);
        setContentView(R.layout.activity_favorite_ads);

        ListView swipeListView = findViewById(R.id.swipe_list_view);
        adapter = new FavoriteAdsAdapter(getContext());
        adapter.setLoadListener(this);
        swipeListView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(
                R.color.accent,
                R.color.accent_lighter,
                R.color.red_soft,
                R.color.red_xsoft
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // A swipe during a running load is ignored.
                if (!refreshing && refreshLayout != null) {
                    updateRefreshState(true, true);
                    adapter.load(LoadType.REFRESH);
                }
            }
        });
        // The field is assigned inline so the locale handler in onCreate checks the listener
        // attached to the current list.
        swipeListView.setOnScrollListener(scrollListener = new FavoritesScrollListener());
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap on a row with no item does nothing; otherwise the detail screen gets the
                // whole loaded list and the tapped position, so the user can page between ads.
                if (adapter.getItem(position) != null) {
                    startActivity(AdDetailActivity.createIntent(getActivity(),
                            adapter.getAds(),
                            position)
                    );
                }
            }
        });
        adapter.load(LoadType.NEW);
        // The fetched IDs are not used here; the subscription exists to trigger the fetch and
        // route errors to ErrorHandler.
        SessionManager.INSTANCE.fetchFavorites()
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] ignored) {
                    }
                }, new ErrorHandler());
    }

    @Override
    public void onLoadEvent(LoadEvent event) {

        updateRefreshState(event.isLoading(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only delegates to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Labels crash reports sent by Bugsnag with this screen's name.
        Bugsnag.setContext("AccountFavorites");

        final ObserveSession.Event observeMode = ObserveSession.Event.DESTROY;
        final SessionManager sessionManager = SessionManager.INSTANCE;

        bindToLifecycle(observeMode, sessionManager.adDeletedEvents())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String adId) {

                        adapter.removeAd(adId);
                    }
                });
        // Any favorite added or removed reloads the whole list from the start, whatever the pair
        // holds.
        bindToLifecycle(observeMode, sessionManager.favoriteEvents())
                .subscribe(new Consumer<Pair<Boolean, SimpleAd>>() {
                    @Override
                    public void accept(Pair<Boolean, SimpleAd> ignored) {

                        adapter.load(LoadType.NEW);
                    }
                });
        bindToLifecycle(observeMode, sessionManager.adPostedEvents())
                .subscribe(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd ignored) {

                        adapter.load(LoadType.NEW);
                    }
                });
        bindToLifecycle(observeMode, sessionManager.adEditedEvents())
                .subscribe(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd ignored) {

                        adapter.load(LoadType.NEW);
                    }
                });
        bindToLifecycle(observeMode, AppLocale.INSTANCE.observeChanging())
                .subscribe(new Consumer<Boolean>() {
                    @Override public void accept(Boolean event) {

                        // The adapter is checked for null before use, as the stream may emit
                        // before initViews has run. When a change ends with the list at its end
                        // and more pages left, a NEW load resumes paging.
                        if (adapter != null) {
                            if (Boolean.FALSE.equals(event)) {
                                if (scrollListener.isAtEnd() && scrollListener.canLoadMore()) {
                                    adapter.load(LoadType.NEW);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        // Runs after the subscriptions are registered, so events arriving during the first load
        // already reach the adapter.
        initViews();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Both trackers record the screen on every resume, including returns from the detail
        // screen.
        EventTracker.trackScreen("AccountFavorites");
        TrackingEvents.trackScreen("AccountFavorites");
    }

    private class FavoritesScrollListener extends PagingScrollListener {

        private boolean canLoadMore() {

            return adapter != null
                    && !adapter.isLoading()
                    && !adapter.hasError()
                    && adapter.hasMorePages();
        }

        @Override
        protected void onScrollChanged(boolean isScrollingDown) {

            // Pages only on a downward scroll, outside a locale change, and when canLoadMore
            // holds.
            if (!AppLocale.INSTANCE.isChanging() && isScrollingDown && canLoadMore()) {
                adapter.load(LoadType.PAGE);
            }
        }
    }
}
