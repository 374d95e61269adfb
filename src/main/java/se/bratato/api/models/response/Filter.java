package se.bratato.api.models.response;

/**
 * One search filter the SERP offers; the type ("tree", "enum", "numeric", "money") decides the
 * subclass (FilterDeserializer).
 */
public class Filter {

    private String key;
    private String type;
    private String label;
    /**
     * The category searched in, set by the filter screen before it builds the filter's view.
     */
    private int categoryId;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
