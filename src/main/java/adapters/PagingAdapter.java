package adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.GetAds;
import se.bratato.api.models.response.SimpleAd;

/**
 * A ListView adapter over a paged list of ads (GET /ads and its next-page URLs). NEW and REFRESH
 * replace the list with the first page; PAGE appends the next page while there is one. The
 * listener hears when a load starts and ends.
 */
public abstract class PagingAdapter extends BaseAdapter {

    public interface LoadListener {
        void onLoadEvent(LoadEvent event);
    }

    protected final Context context;
    private final List<SimpleAd> ads = new ArrayList<>();
    private String nextPageUrl;
    private boolean loading;
    private boolean error;
    private Disposable request;
    private LoadListener loadListener;

    protected PagingAdapter(Context context) {
        this.context = context;
    }

    /**
     * The first page of the list.
     */
    protected abstract Observable<GetAds> firstPage();

    /**
     * Called when the list has changed: a page loaded or an ad removed.
     */
    protected void onListChanged() {
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void load(final LoadType type) {
        if (type == LoadType.PAGE && nextPageUrl == null) {
            return;
        }
        if (request != null) {
            request.dispose();
        }
        setLoading(type, true);
        Observable<GetAds> page = type == LoadType.PAGE ? ApiWrapper.getAds(nextPageUrl) : firstPage();
        request = page.subscribe(response -> {
            if (type != LoadType.PAGE) {
                ads.clear();
            }
            if (response.getAds() != null) {
                ads.addAll(response.getAds());
            }
            nextPageUrl = response.getNextPageUrl();
            error = false;
            notifyDataSetChanged();
            onListChanged();
            setLoading(type, false);
        }, throwable -> {
            error = true;
            setLoading(type, false);
            new ErrorHandler().accept(throwable);
        });
    }

    private void setLoading(LoadType type, boolean loading) {
        this.loading = loading;
        if (loadListener != null) {
            loadListener.onLoadEvent(new LoadEvent(type, loading));
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasError() {
        return error;
    }

    public boolean hasMorePages() {
        return nextPageUrl != null;
    }

    public List<SimpleAd> getAds() {
        return ads;
    }

    public void removeAd(String adId) {
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).getId().equals(adId)) {
                ads.remove(i);
                notifyDataSetChanged();
                onListChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    /**
     * Null for a position outside the list (callers pass list positions that count header rows).
     */
    @Override
    public SimpleAd getItem(int position) {
        return position >= 0 && position < ads.size() ? ads.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
