package se.bratato.api.models.request;

/**
 * Body of POST /ads and PUT /ads/{id}: {"ad": {...}}, with bypass_verification when the phone
 * number is sent unverified.
 */
public class PostAd {

    private final Ad ad;
    private final Boolean bypassVerification;

    public PostAd(Ad ad) {
        this(ad, null);
    }

    public PostAd(Ad ad, Boolean bypassVerification) {
        this.ad = ad;
        this.bypassVerification = bypassVerification;
    }
}
