package aa;

import com.drarato.R;

/**
 * Category-dependent texts of the post-ad screen.
 */
public final class CategoryLabels {

    private CategoryLabels() {
    }

    /**
     * The title over the location field: a job's location, or a plain location.
     */
    public static int locationTitleFor(int categoryId) {
        return CategoryChecks.isJobs(categoryId) ? R.string.ad_detail_job_location : R.string.location;
    }
}
