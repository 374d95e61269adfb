/*
 * Each constant names a link target and the DeepLink class that DeepLink.Adapter deserializes it
 * into, so the JSON "type" field chooses the subclass. Several constants share SimpleDeepLink,
 * which stores the type as its own field.
 */
package deeplink;

/**
 * What a deep link opens, with the DeepLink class that carries it.
 */
public enum DeepLinkType {
    SERP(SerpDeepLink.class),
    AD_DETAIL_VIEW(AdDetailViewDeepLink.class),
    POST_AD(SimpleDeepLink.class),
    AD_REJECTED(AdRejectedDeepLink.class),
    /**
     * Maps to MyAdsDeepLink, while DeepLinkSource builds a SimpleDeepLink for my-ads; both report
     * MY_ADS.
     */
    MY_ADS(MyAdsDeepLink.class),
    EDIT_AD(EditAdDeepLink.class),
    DELETE_AD(DeleteAdDeepLink.class),
    MEMBERSHIP(SimpleDeepLink.class),
    BUY_NOW(SimpleDeepLink.class),
    CHAT_CONVERSATION(SimpleDeepLink.class),
    CHAT_WINDOW(ChatWindowDeepLink.class),
    SHOP_DETAIL(ShopDetailDeepLink.class),
    PROPERTY_SHOP_DETAIL(PropertyShopDetailDeepLink.class),
    MY_ACCOUNT(SimpleDeepLink.class),
    MY_RESUME(SimpleDeepLink.class),
    MY_MEMBERSHIP(SimpleDeepLink.class),
    FAVORITES(SimpleDeepLink.class),
    PROMOTE_AD(PromoteAdDeepLink.class),
    STAY_SAFE(SimpleDeepLink.class),
    SELL_FAST(SimpleDeepLink.class),
    UPDATE_MARKET_APP(SimpleDeepLink.class),
    AD_PRODUCTS(AdProductsDeepLink.class),
    DSD_LANDING(SimpleDeepLink.class);

    /**
     * The class's getType must return this constant for the type to survive a round trip through
     * JSON.
     */
    private final Class<? extends DeepLink> model;

    DeepLinkType(Class<? extends DeepLink> model) {
        this.model = model;
    }

    public Class<? extends DeepLink> getModel() {
        return model;
    }
}
