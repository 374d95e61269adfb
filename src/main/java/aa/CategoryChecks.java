package aa;

import com.drarato.R;

import category.Category2;
import category.CategoryRepository;

import se.bratato.api.models.response.GetCategories;

/**
 * What a category id means for the screens: jobs categories are themed blue, the others green.
 */
public final class CategoryChecks {

    public enum CategoryType {
        DEFAULT,
        JOBS
    }

    private CategoryChecks() {
    }

    /**
     * JOBS for a category in the jobs vertical; DEFAULT for any other, for null and for an
     * unknown id.
     */
    public static CategoryType getCategoryType(Integer categoryId) {
        final Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);
        if (category != null && category.getType() == GetCategories.Category.Type.JOBS) {
            return CategoryType.JOBS;
        }
        return CategoryType.DEFAULT;
    }

    public static boolean isJobs(Integer categoryId) {
        return getCategoryType(categoryId) == CategoryType.JOBS;
    }

    /**
     * The style a screen applies over its theme for the type (DEFAULT for null).
     */
    public static int getThemeStyle(CategoryType categoryType) {
        return categoryType == CategoryType.JOBS ? R.style.CategoryTheme_Jobs : R.style.CategoryTheme_Default;
    }

    /**
     * A category is chosen: not null and not 0 (which stands for none).
     */
    public static boolean isSet(Integer categoryId) {
        return categoryId != null && categoryId != 0;
    }
}
