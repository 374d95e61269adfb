package se.bratato.api.models.response;

/**
 * Response of GET /account/shop: the signed-in account's shop.
 */
public class GetAccountShop {

    private SimpleShop shop;

    public SimpleShop getShop() {
        return shop;
    }

    /**
     * Stands for an account without a shop, or a failed lookup (ApiWrapper emits it instead of an
     * error).
     */
    public static class ShopVoid extends GetAccountShop {
    }
}
