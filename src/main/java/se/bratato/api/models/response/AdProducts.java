package se.bratato.api.models.response;

import t7.a_2;
import t7.b_2;

/**
 * <p>
 * Example:
 * 
 * <pre>
 * {
 *   "checkoutApi": "session_6ed6d71b-55a8-4ae7-8f59-b380094b5f31",
 *   "products": {
 *     "listing": "premium_ad"
 *     "promotions": [
 *       {
 *         "image": "Promotions-List.png",
 *         "text": "Commodo aute aliqua nisi cillum officia duis eu aute deserunt anim excepteur nisi.",
 *         "title": "Lorem ipsum dolor"
 *       },
 *       {
 *         "image": "Promotions-List.png",
 *         "text": "Magna magna tempor nulla culpa aute ut aute in occaecat.",
 *         "title": "Dolor sit amet"
 *       },
 *       {
 *         "image": "Promotions-List.png",
 *         "text": "In cillum mollit sint commodo consectetur amet eu labore pariatur nisi non adipisicing ea quis.",
 *         "title": "Consectetur"
 *       }
 *     ],
 *     "status": "accepted"
 *   }
 * }
 * </pre>
 */
public class AdProducts
{
    /**
     * All three fields take part in both equals and hashCode. A field added here must go into both
     * methods.
     */
    private String checkoutApi;
    private CheckoutParamsV2 checkoutParamsV2;
    private Products products;

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AdProducts)) {
            return false;
        }
        AdProducts rhs = (AdProducts) o;
        // a_2 is the library's equals builder
        return new a_2()
            .g(checkoutApi, rhs.checkoutApi)
            .g(checkoutParamsV2, rhs.checkoutParamsV2)
            .g(products, rhs.products)
            .t();
    }

    public String getCheckoutApi()
    {
        return checkoutApi;
    }

    public CheckoutParamsV2 getCheckoutParamsV2()
    {
        return checkoutParamsV2;
    }

    public Products getProducts()
    {
        return products;
    }

    /**
     * Returns true if a non-empty api for the checkout is provided.
     */
    public boolean hasCheckoutApi()
    {
        // Whitespace counts as empty, so "  " returns false, and so does null.
        return checkoutApi != null && !checkoutApi.trim().isEmpty();
    }

    /**
     * Returns true if an products is provided.
     */
    public boolean hasProducts()
    {
        // This is false when products is null, or when products has neither promotions nor a
        // listing.
        return products != null && (products.hasPromotions() || products.hasListing());
    }

    @Override
    public int hashCode()
    {
        // b_2 is the library's hash code builder
        return new b_2()
            .g(checkoutApi)
            .g(checkoutParamsV2)
            .g(products)
            .t();
    }
}
