package ea;

import io.reactivex.Observable;

import se.bratato.api.ApiWrapper;
import se.bratato.api.models.AdType;
import se.bratato.api.models.response.AdForm;
import se.bratato.api.models.response.EditAdForm;
import se.bratato.api.models.response.PostAdForm;

/**
 * What the fields of one form know about the ad: the ad being edited, or the category, location
 * and type of the ad being posted (the form's tree fields load their sub-level choices for it),
 * and what kind of form it is.
 */
public class FieldContext {

    private final String adId;
    private final int categoryId;
    private final int locationId;
    private final AdType adType;
    private boolean properties;
    private boolean jobs;

    /**
     * The form to edit the ad with this id.
     */
    public FieldContext(String adId, int categoryId) {
        this(adId, categoryId, 0, null);
    }

    /**
     * The form to post an ad in the category and location.
     */
    public FieldContext(int categoryId, int locationId, AdType adType) {
        this(null, categoryId, locationId, adType);
    }

    private FieldContext(String adId, int categoryId, int locationId, AdType adType) {
        this.adId = adId;
        this.categoryId = categoryId;
        this.locationId = locationId;
        this.adType = adType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * A property (real estate) form: its amounts and sizes may have decimals.
     */
    public void setProperties(boolean properties) {
        this.properties = properties;
    }

    public boolean isProperties() {
        return properties;
    }

    /**
     * A job form: its descriptions get more room.
     */
    public void setJobs(boolean jobs) {
        this.jobs = jobs;
    }

    public boolean isJobs() {
        return jobs;
    }

    /**
     * The same form with the tree field's sub-level choices for the parent value.
     */
    public Observable<AdForm> loadTree(String treeField, String parent) {
        if (adId != null) {
            return ApiWrapper.getEditAdForm(adId, treeField, parent)
                    .map(response -> response.getModel(EditAdForm.class).getAdForm());
        }
        return ApiWrapper.getPostAdForm(categoryId, locationId, adType.getKey(), treeField, parent)
                .map(response -> response.getModel(PostAdForm.class).getAdForm());
    }
}
