package se.bratato.api.models.response;

/**
 * Answer of GET /edit_ad_forms/{id}: the ad as it stands and the form to edit it with (the form
 * fields carry the ad's values in their data).
 */
public class EditAdForm {

    private SimpleAd ad;
    private AdForm adForm;

    public SimpleAd getAd() {
        return ad;
    }

    public AdForm getAdForm() {
        return adForm;
    }
}
