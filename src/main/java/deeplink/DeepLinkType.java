package deeplink;

/**
 * What a deep link opens, with the DeepLink class that carries it.
 */
public enum DeepLinkType {
    SERP(SimpleDeepLink.class),
    AD_DETAIL_VIEW(SimpleDeepLink.class),
    POST_AD(SimpleDeepLink.class),
    AD_REJECTED(SimpleDeepLink.class),
    MY_ADS(MyAdsDeepLink.class),
    EDIT_AD(SimpleDeepLink.class),
    DELETE_AD(SimpleDeepLink.class),
    MEMBERSHIP(SimpleDeepLink.class),
    BUY_NOW(SimpleDeepLink.class),
    CHAT_CONVERSATION(SimpleDeepLink.class),
    CHAT_WINDOW(ChatWindowDeepLink.class),
    SHOP_DETAIL(SimpleDeepLink.class),
    PROPERTY_SHOP_DETAIL(SimpleDeepLink.class),
    MY_ACCOUNT(SimpleDeepLink.class),
    MY_RESUME(SimpleDeepLink.class),
    MY_MEMBERSHIP(SimpleDeepLink.class),
    FAVORITES(SimpleDeepLink.class),
    PROMOTE_AD(SimpleDeepLink.class),
    STAY_SAFE(SimpleDeepLink.class),
    SELL_FAST(SimpleDeepLink.class),
    UPDATE_MARKET_APP(SimpleDeepLink.class),
    AD_PRODUCTS(AdProductsDeepLink.class),
    DSD_LANDING(SimpleDeepLink.class);

    private final Class<? extends DeepLink> model;

    DeepLinkType(Class<? extends DeepLink> model) {
        this.model = model;
    }

    public Class<? extends DeepLink> getModel() {
        return model;
    }
}
