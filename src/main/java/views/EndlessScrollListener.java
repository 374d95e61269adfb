package views;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging for a list that loads more at its start, like a chat loading older messages above: while
 * loading is enabled and the first visible row is within getVisibleThreshold() rows of the top,
 * every scroll calls onScrolled(dx, dy), dy being the distance moved towards the top.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolled(int dx, int dy);

    protected abstract int getVisibleThreshold();

    protected abstract boolean isLoadingEnabled();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (isLoadingEnabled() && layoutManager.findFirstVisibleItemPosition() <= getVisibleThreshold()) {
            onScrolled(dx, -dy);
        }
    }
}
