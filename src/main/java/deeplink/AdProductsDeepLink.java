package deeplink;

/**
 * The products (listing fee, promotions) on offer for an ad.
 */
public class AdProductsDeepLink implements DeepLink {

    private String adId;

    public AdProductsDeepLink(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.AD_PRODUCTS;
    }
}
