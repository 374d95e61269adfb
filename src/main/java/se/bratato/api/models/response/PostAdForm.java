package se.bratato.api.models.response;

/**
 * Answer of GET /post_ad_forms/{category}/{location}/{type}; its Version header is the form
 * version the post must send back.
 */
public class PostAdForm {

    private AdForm adForm;

    public AdForm getAdForm() {
        return adForm;
    }
}
