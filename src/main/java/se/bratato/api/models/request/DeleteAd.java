package se.bratato.api.models.request;

/**
 * Body of DELETE /ads/{id}: why the ad is taken down (the key of the reason chosen).
 */
public class DeleteAd {

    private final String reason;

    public DeleteAd(String reason) {
        this.reason = reason;
    }
}
