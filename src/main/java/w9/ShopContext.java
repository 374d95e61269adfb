package w9;

import se.bratato.api.models.response.SimpleShop;
import se.bratato.api.models.response.SimpleSubShop;

/**
 * A project (sub-shop) with the shop that runs it, as the project screen is opened with them.
 */
public class ShopContext {

    private final SimpleShop shop;
    private final SimpleSubShop subShop;

    public ShopContext(SimpleShop shop, SimpleSubShop subShop) {
        this.shop = shop;
        this.subShop = subShop;
    }

    public SimpleShop getShop() {
        return shop;
    }

    public SimpleSubShop getSubShop() {
        return subShop;
    }
}
