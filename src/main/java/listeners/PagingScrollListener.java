package listeners;

import android.widget.AbsListView;

/**
 * Tells a paged list when its last row comes into view and when it leaves it again
 * (onScrollChanged(true) and (false)), so the next page can be requested.
 */
public abstract class PagingScrollListener implements AbsListView.OnScrollListener {

    private boolean atEnd;

    protected abstract void onScrollChanged(boolean atEnd);

    public boolean isAtEnd() {
        return atEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean end = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (end != atEnd) {
            atEnd = end;
            onScrollChanged(end);
        }
    }
}
