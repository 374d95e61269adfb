package n8;

import aa.AdTypeLabels;
import aa.CategoryChecks;

import com.drarato.R;

import java.util.List;

import category.Category2;
import category.CategoryRepository;

import se.bratato.api.models.AdType;
import se.bratato.widget.slidingstack.SlidingStack;

import slidingrow.SlidingRow;

/**
 * Fills a SlidingStack with the category tree for choosing where to post. With ad types, the top
 * rows are the ad types (each holding the categories that offer it, ids from
 * CategoryRepository.getAdTypeId) followed by the jobs categories.
 */
public final class CategoryBrowser {

    private final Category2 root;
    private boolean skipHidden;
    private boolean withAdTypes;
    private AdType selectedAdType;
    private Integer selectedId;

    private CategoryBrowser(Category2 root) {
        this.root = root;
    }

    public static CategoryBrowser from(Category2 root) {
        return new CategoryBrowser(root);
    }

    public CategoryBrowser skipHidden() {
        skipHidden = true;
        return this;
    }

    public CategoryBrowser withAdTypes() {
        withAdTypes = true;
        return this;
    }

    /**
     * Selects the category, under the ad type's row when the stack has them.
     */
    public CategoryBrowser select(AdType adType, Integer categoryId) {
        selectedAdType = adType;
        selectedId = categoryId;
        return this;
    }

    public void into(SlidingStack stack) {
        final SlidingRow top = stack.createRoot(root.getId(), stack.getContext().getString(R.string.category), false);
        if (withAdTypes) {
            for (AdType adType : AdType.values()) {
                if (hasRows(root.getChildren(), adType)) {
                    final String title = stack.getContext().getString(AdTypeLabels.getLabelResourceId(adType, 0));
                    add(top.addChild(CategoryRepository.getAdTypeId(adType), title), root.getChildren(), adType);
                }
            }
            for (Category2 category : root.getChildren()) {
                if (CategoryChecks.isJobs(category.getId()) && !(skipHidden && category.isHidden())) {
                    add(top.addChild(category.getId(), category.getName()), category.getChildren(), null);
                }
            }
        } else {
            add(top, root.getChildren(), null);
        }
        if (selectedId != null) {
            if (!withAdTypes || selectedAdType == null
                    || !stack.selectNestedRow(CategoryRepository.getAdTypeId(selectedAdType), selectedId)) {
                stack.selectRowById(selectedId);
            }
        }
    }

    /**
     * Adds the categories (and theirs under them); with an ad type only those offering it, and
     * never jobs.
     */
    private void add(SlidingRow row, List<Category2> categories, AdType adType) {
        for (Category2 category : categories) {
            if (shows(category, adType)) {
                add(row.addChild(category.getId(), category.getName()), category.getChildren(), adType);
            }
        }
    }

    private boolean hasRows(List<Category2> categories, AdType adType) {
        for (Category2 category : categories) {
            if (shows(category, adType)) {
                return true;
            }
        }
        return false;
    }

    private boolean shows(Category2 category, AdType adType) {
        if (skipHidden && category.isHidden()) {
            return false;
        }
        return adType == null || !CategoryChecks.isJobs(category.getId()) && offers(category, adType);
    }

    /**
     * The category, or one under it, offers the ad type.
     */
    private static boolean offers(Category2 category, AdType adType) {
        if (category.supportsAdType(adType)) {
            return true;
        }
        for (Category2 child : category.getChildren()) {
            if (offers(child, adType)) {
                return true;
            }
        }
        return false;
    }
}
