/*
 * Fans out one list's scroll callbacks to any number of listeners, calling them in the order they
 * were added.
 */
package scroll;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's one scroll listener, passing every scroll event on to the listeners added to it.
 */
public class ScrollDispatcher implements AbsListView.OnScrollListener {

    /**
     * A listener added twice is called twice per event, and the class offers no way to remove one.
     */
    private final List<AbsListView.OnScrollListener> listeners = new ArrayList<>();

    public void addListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The arguments are passed on unchanged, so each listener sees the same first, visible and
        // total counts.
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
