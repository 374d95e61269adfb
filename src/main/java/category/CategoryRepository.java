package category;

import java.util.List;

import io.reactivex.Observable;

import se.bratato.api.ApiWrapper;
import se.bratato.api.VersionedTree;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.AdType;
import se.bratato.api.models.response.GetCategories;

/**
 * The category tree from GET /categories (version header Required-Categories-Version), kept as
 * VersionedTree says.
 */
public final class CategoryRepository extends VersionedTree<GetCategories, Category2> {

    public static final CategoryRepository INSTANCE = new CategoryRepository();

    private CategoryRepository() {
        super("categories", "Required-Categories-Version", GetCategories.class);
    }

    @Override
    protected Observable<HttpResponse> fetch(String locale) {
        return ApiWrapper.getCategories(locale);
    }

    @Override
    protected Category2 toRoot(GetCategories model) {
        return new Category2(model.getCategories());
    }

    @Override
    protected int idOf(Category2 category) {
        return category.getId();
    }

    @Override
    protected List<Category2> childrenOf(Category2 category) {
        return category.getChildren();
    }

    public Category2 getRoot() {
        return root();
    }

    /**
     * Null for an unknown id; 0 is the root.
     */
    public Category2 getCategory(Integer id) {
        return id == null ? null : node(id);
    }

    public String getCategoryName(Integer id) {
        final Category2 category = getCategory(id);
        return category == null ? null : category.getName();
    }

    /**
     * The name trackers get, which stays the same in every language.
     */
    public String getTrackingName(Integer id) {
        final Category2 category = getCategory(id);
        return category == null ? null : category.getTrackingName();
    }

    public String getCategoryKey(Integer id) {
        final Category2 category = getCategory(id);
        return category == null ? null : category.getKey();
    }

    /**
     * Every category but the root, each parent before its children.
     */
    public List<Category2> getAllCategories() {
        return all();
    }

    /**
     * Row id of an ad type in a category stack built with CategoryBrowser.withAdTypes. Negative,
     * so it never equals a category id.
     */
    public static int getAdTypeId(AdType adType) {
        return -1 - adType.ordinal();
    }

    /**
     * The ad type of a top row of such a stack: the row's own type, or for a category row (jobs)
     * the category's default type.
     */
    public AdType getAdType(Integer rowId) {
        if (rowId != null && rowId < 0) {
            return AdType.values()[-1 - rowId];
        }
        final Category2 category = getCategory(rowId);
        return category == null ? null : category.getDefaultAdType();
    }
}
