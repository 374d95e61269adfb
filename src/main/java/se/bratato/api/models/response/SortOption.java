package se.bratato.api.models.response;

/**
 * What search results can be sorted by; the key is the API value.
 */
public enum SortOption {
    DATE("date"),
    PRICE("price"),
    RELEVANCE("relevance");

    private final String key;

    SortOption(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
