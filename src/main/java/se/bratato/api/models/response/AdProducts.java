package se.bratato.api.models.response;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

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
        return new EqualsBuilder()
            .append(checkoutApi, rhs.checkoutApi)
            .append(checkoutParamsV2, rhs.checkoutParamsV2)
            .append(products, rhs.products)
            .isEquals();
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
        return new HashCodeBuilder()
            .append(checkoutApi)
            .append(checkoutParamsV2)
            .append(products)
            .toHashCode();
    }
}
