package deeplink;

import se.bratato.api.models.response.GetSubShop;

/**
 * A property sub shop's page, with the sub shop as fetched.
 */
public class PropertyShopDetailDeepLink implements DeepLink {

    private GetSubShop shop;

    public PropertyShopDetailDeepLink(GetSubShop shop) {
        this.shop = shop;
    }

    public GetSubShop getShop() {
        return shop;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.PROPERTY_SHOP_DETAIL;
    }
}
