package se.bratato.api.models.response;

/**
 * Response of GET /sub_shop_serp: one page of sub-shops (e.g. property projects).
 */
public class GetSubShopSerp {

    private SubShopSerp serp;

    public SubShopSerp getSerp() {
        return serp;
    }
}
