package aa;

import com.drarato.R;

import se.bratato.api.models.AdType;

/**
 * The label of an ad type as a category shows it.
 */
public final class AdTypeLabels {

    private AdTypeLabels() {
    }

    /**
     * A string resource id: in a jobs category an ad offers a job; otherwise the type's own label
     * (for sale when the type is null).
     */
    public static int getLabelResourceId(AdType adType, int categoryId) {
        if (CategoryChecks.isJobs(categoryId)) {
            return R.string.ad_detail_sale_by_job_type;
        } else if (adType == AdType.FOR_RENT) {
            return R.string.post_edit_ad_rent;
        } else if (adType == AdType.TO_BUY) {
            return R.string.ad_type_to_buy;
        } else if (adType == AdType.TO_RENT) {
            return R.string.ad_type_to_rent;
        }
        return R.string.post_edit_ad_sell;
    }
}
