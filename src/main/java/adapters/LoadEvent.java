package adapters;

/**
 * Sent to a PagingAdapter's listener when a load starts and when it ends.
 */
public class LoadEvent {

    private final LoadType type;
    private final boolean loading;

    public LoadEvent(LoadType type, boolean loading) {
        this.type = type;
        this.loading = loading;
    }

    public LoadType getType() {
        return type;
    }

    public boolean isLoading() {
        return loading;
    }
}
