package se.bratato.api.models.request;

import java.util.List;

/**
 * Body of the checkout call (the URL comes from the server's checkoutApi): the payment processor,
 * the ad's slug and the chosen product variants. Also sent back in the post-ad response.
 */
public class PaymentCheckoutParams {

    private String processorKey;
    private String slug;
    private List<ProductVariant> products;

    public void setProcessorKey(String processorKey) {
        this.processorKey = processorKey;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setProducts(List<ProductVariant> products) {
        this.products = products;
    }

    /**
     * One product bought: its kind ("listing_fee", "top_ad", ...) and the chosen variant.
     */
    public static class ProductVariant {

        private final String kind;
        private final String variantIdentifier;

        public ProductVariant(String kind, String variantIdentifier) {
            this.kind = kind;
            this.variantIdentifier = variantIdentifier;
        }
    }
}
