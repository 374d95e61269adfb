/*
 * Carries a listing fee's amount, currency, display text and variant id; equality and hashing look
 * at the variant id alone.
 */
package se.bratato.api.models.response;

/**
 * The fee for listing an ad in a paid category.
 */
public class ListingFee {

    private Double amount;
    private String currency;
    private String translatedAmount;
    private String variantIdentifier;

    public Double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The amount formatted for display in the app's language.
     */
    public String getTranslatedAmount() {
        return translatedAmount;
    }

    public String getVariantIdentifier() {
        return variantIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListingFee)) return false;
        ListingFee that = (ListingFee) o;
        // Only the variant id decides equality: two fees with the same id but different amounts or
        // currencies are equal, and two fees both lacking an id are equal too.
        return variantIdentifier != null ? variantIdentifier.equals(that.variantIdentifier) : that.variantIdentifier == null;
    }

    @Override
    public int hashCode() {
        // Hashes the one field equals compares, so equal fees share a hash; no id gives 0.
        return variantIdentifier != null ? variantIdentifier.hashCode() : 0;
    }
}
