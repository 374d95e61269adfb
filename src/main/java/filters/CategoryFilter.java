package filters;

import java.util.Objects;

/**
 * What CategoryFilterActivity gets and returns as JSON under "extras": the chosen category (null
 * for none), a title for the screen and how it offers the categories. Equal filters mean no change.
 */
public class CategoryFilter {

    private final Integer categoryId;
    private final String title;
    private final Boolean allOptionHidden;
    private final boolean restricted;

    public CategoryFilter(Integer categoryId, String title, Boolean allOptionHidden, boolean restricted) {
        this.categoryId = categoryId;
        this.title = title;
        this.allOptionHidden = allOptionHidden;
        this.restricted = restricted;
    }

    public boolean hasCategoryId() {
        return categoryId != null;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public boolean isAllOptionHidden() {
        return allOptionHidden != null && allOptionHidden;
    }

    /**
     * Only the category's own top-level branch is offered.
     */
    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryFilter)) return false;
        CategoryFilter that = (CategoryFilter) o;
        return restricted == that.restricted && Objects.equals(categoryId, that.categoryId)
                && Objects.equals(title, that.title) && isAllOptionHidden() == that.isAllOptionHidden();
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoryId, title, isAllOptionHidden(), restricted);
    }
}
