/*
 * Pairs an optional listing fee with a list of promotions, and gives value equality and presence
 * checks over both.
 */
package se.bratato.api.models.response;

import java.util.List;

/**
 * Products object as returned by the API.
 */
public class Products {

  private ListingFee listingFee;

  private List<Promotion> promotions;

  @Override
  public
  boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Products)) return false;

    Products products = (Products) o;

    if (listingFee != null ? !listingFee.equals(products.listingFee) : products.listingFee != null) return false;
    return promotions != null ? promotions.equals(products.promotions) : products.promotions == null;

  }

  public ListingFee getListingFee() {
    return listingFee;
  }

  public List<Promotion> getPromotions() {
    return promotions;
  }

  public boolean hasListing() {
    return listingFee != null;
  }

  /**
   * Treats null and an empty list alike as having no promotions, while hasListing checks only for
   * null.
   */
  public boolean hasPromotions() {
    return promotions != null && !promotions.isEmpty();
  }

  @Override
  public
  int hashCode() {
    // Example: no fee and an empty list give 31*0 + 1 = 1, since an empty List hashes to 1.
    int result = listingFee != null ? listingFee.hashCode() : 0;
    result = 31 * result + (promotions != null ? promotions.hashCode() : 0);
    return result;
  }
}
