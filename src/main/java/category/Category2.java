package category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.bratato.api.models.AdType;
import se.bratato.api.models.response.GetCategories;
import se.bratato.api.models.response.SerpType;

/**
 * One category of the tree CategoryRepository builds from GET /categories, linked to its parent
 * and children. The root has id 0, no parent and the top-level categories as children.
 */
public class Category2 {

    private final GetCategories.Category data;
    private final Category2 parent;
    private final List<Category2> children = new ArrayList<>();

    /**
     * The root (id 0) over the given top-level categories.
     */
    Category2(List<GetCategories.Category> categories) {
        this(new GetCategories.Category(), null, categories);
    }

    private Category2(GetCategories.Category data, Category2 parent, List<GetCategories.Category> categories) {
        this.data = data;
        this.parent = parent;
        if (categories != null) {
            for (GetCategories.Category child : categories) {
                children.add(new Category2(child, this, child.getChildren()));
            }
        }
    }

    public Integer getId() {
        return data.getId() == null ? 0 : data.getId();
    }

    public String getName() {
        return data.getName();
    }

    public String getKey() {
        return data.getKey();
    }

    String getTrackingName() {
        return data.getTrackingName();
    }

    /**
     * The vertical; a category that names none takes its parent's.
     */
    public GetCategories.Category.Type getType() {
        if (data.getType() == null && parent != null) {
            return parent.getType();
        }
        return data.getType();
    }

    public Category2 getParent() {
        return parent;
    }

    public List<Category2> getChildren() {
        return children;
    }

    /**
     * The top-level category this one is under (itself at the top level).
     */
    public Category2 getRoot() {
        Category2 category = this;
        while (category.parent != null && category.parent.parent != null) {
            category = category.parent;
        }
        return category;
    }

    /**
     * True below the top level.
     */
    public boolean isSubCategory() {
        return parent != null && parent.parent != null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isHidden() {
        return data.isHidden();
    }

    public SerpType getSerpType() {
        return data.getSerpType();
    }

    public boolean hasFilters() {
        return data.hasFilters();
    }

    public List<AdType> getAdTypes() {
        return data.getAdTypes() == null ? Collections.<AdType>emptyList() : data.getAdTypes();
    }

    public boolean supportsAdType(AdType adType) {
        return getAdTypes().contains(adType);
    }

    /**
     * The default ad type, else the first one offered; a category that offers none sells.
     */
    public AdType getDefaultAdType() {
        if (data.getDefaultAdType() != null) {
            return data.getDefaultAdType();
        }
        return getAdTypes().isEmpty() ? AdType.FOR_SALE : getAdTypes().get(0);
    }

    public List<String> getLayouts() {
        return data.getLayouts() == null ? Collections.<String>emptyList() : data.getLayouts();
    }

    public String getDefaultLayout() {
        return data.getDefaultLayout();
    }

    /**
     * Whether ads in this category are posted and edited in the post-ad V2 screens.
     */
    public boolean supportsPostAdV2() {
        return data.isPostAdV2();
    }
}
