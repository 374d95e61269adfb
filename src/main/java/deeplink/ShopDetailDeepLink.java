package deeplink;

import se.bratato.api.models.response.GetShop;

/**
 * A shop's page, with the shop as fetched.
 */
public class ShopDetailDeepLink implements DeepLink {

    private GetShop shop;

    public ShopDetailDeepLink(GetShop shop) {
        this.shop = shop;
    }

    public GetShop getShop() {
        return shop;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.SHOP_DETAIL;
    }
}
