package se.bratato.api.models.response;

/**
 * Response of GET /sub_shops/{id}.
 */
public class GetSubShop {

    private SubShop subShop;

    public SubShop getSubShop() {
        return subShop;
    }
}
