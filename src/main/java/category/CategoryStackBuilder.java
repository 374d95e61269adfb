package category;

import com.drarato.R;

import java.util.Collections;
import java.util.List;

import se.bratato.widget.slidingstack.SlidingStack;

import slidingrow.SlidingRow;

/**
 * Fills a SlidingStack with the category tree for a category filter. The root row has id 0.
 */
public final class CategoryStackBuilder {

    private final Category2 root;
    private boolean restricted;
    private Integer startId;
    private boolean allOption;

    private CategoryStackBuilder(Category2 root) {
        this.root = root;
    }

    public static CategoryStackBuilder create(Category2 root) {
        return new CategoryStackBuilder(root);
    }

    /**
     * Offers only the start category's top-level branch.
     */
    public CategoryStackBuilder restrict() {
        restricted = true;
        return this;
    }

    /**
     * Opens the stack on this category.
     */
    public CategoryStackBuilder startAt(int categoryId) {
        startId = categoryId;
        return this;
    }

    /**
     * Adds an "all categories" row (id 0) first under the root.
     */
    public CategoryStackBuilder addAllOption() {
        allOption = true;
        return this;
    }

    public void populate(SlidingStack stack) {
        final String all = stack.getContext().getString(R.string.all_categories);
        final SlidingRow top = stack.createRoot(0, all, false);
        if (allOption) {
            top.addChild(0, all);
        }
        List<Category2> categories = root.getChildren();
        final Category2 start = startId == null ? null : CategoryRepository.INSTANCE.getCategory(startId);
        if (restricted && start != null && start != root) {
            categories = Collections.singletonList(start.getRoot());
        }
        add(top, categories);
        if (start != null) {
            stack.selectRowById(startId);
        }
    }

    private static void add(SlidingRow row, List<Category2> categories) {
        for (Category2 category : categories) {
            add(row.addChild(category.getId(), category.getName()), category.getChildren());
        }
    }
}
