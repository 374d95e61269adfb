/*
 * Models a search results page: filters, category, location and type breakdowns, sort choices, the
 * result ads, a layout string, enhancement flags and two lists of promoted ads. The getters return
 * raw fields that may be null. hasTopAds, hasSpotlights and isBuyNowApplicable fold the null and
 * empty cases into a plain boolean. equals and hashCode use the same twelve fields; spotlights
 * takes part in neither, so two pages that differ only in spotlights compare equal and hash alike.
 */
package se.bratato.api.models.response;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Serp {

  private ArrayList<Filter> filters;
  private List<se.bratato.api.models.response.TreeItemBreakdown> categories;
  private List<se.bratato.api.models.response.TreeItemBreakdown> locations;
  private List<ItemKeyBreakdown> types;
  private List<SortOption> sortOptions;
  private SortOption sortOption;
  private SortOrder sortOrder;
  private BuyNowFilter buyNowFilter;
  private List<SimpleAd> results;
  private String layout;
  private Enhancements enhancements;
  private List<SimpleAd> topAds;
  private List<SimpleAd> spotlights;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Serp)) return false;

    Serp serp = (Serp) o;

    if (filters != null ? !filters.equals(serp.filters) : serp.filters != null) return false;
    if (categories != null ? !categories.equals(serp.categories) : serp.categories != null)
      return false;
    if (locations != null ? !locations.equals(serp.locations) : serp.locations != null)
      return false;
    if (types != null ? !types.equals(serp.types) : serp.types != null) return false;
    if (sortOptions != null ? !sortOptions.equals(serp.sortOptions) : serp.sortOptions != null)
      return false;
    // sortOption and sortOrder are compared by reference rather than with equals, so they match
    // only when both hold the same instance or both are null.
    if (sortOption != serp.sortOption) return false;
    if (sortOrder != serp.sortOrder) return false;
    if (buyNowFilter != null
        ? !buyNowFilter.equals(serp.buyNowFilter) : serp.buyNowFilter != null) return false;
    if (topAds != null ? !topAds.equals(serp.topAds) : serp.topAds != null) return false;
    if (results != null ? !results.equals(serp.results) : serp.results != null) return false;
    if (enhancements != null
        ? !enhancements.equals(serp.enhancements) : serp.enhancements != null) return false;
    return layout != null ? layout.equals(serp.layout) : serp.layout == null;
  }

  /**
   * Returns the stored list itself, not a copy, so changes made through it alter this object; the
   * same holds for the other list getters.
   */
  public List<se.bratato.api.models.response.TreeItemBreakdown> getCategories() {
    return categories;
  }

  public Enhancements getEnhancements() {
    return enhancements;
  }

  public ArrayList<Filter> getFilters() {
    return filters;
  }

  public String getLayout() {
    return layout;
  }

  public List<se.bratato.api.models.response.TreeItemBreakdown> getLocations() {
    return locations;
  }

  public List<SimpleAd> getResults() {
    return results;
  }

  public SortOption getSortOption() {
    return sortOption;
  }

  public List<SortOption> getSortOptions() {
    return sortOptions;
  }

  public SortOrder getSortOrder() {
    return sortOrder;
  }

  public List<SimpleAd> getSpotlights() {
    return spotlights;
  }

  public List<SimpleAd> getTopAds() {
    return topAds;
  }

  public List<ItemKeyBreakdown> getTypes() {
    return types;
  }

  /**
   * CollectionUtils.isEmpty is true for both null and an empty list, so either case gives false
   * here and in hasTopAds.
   */
  public boolean hasSpotlights() {
    return !CollectionUtils.isEmpty(spotlights);
  }

  public boolean hasTopAds() {
    return !CollectionUtils.isEmpty(topAds);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields that equals checks, using 0 for null and multiplying by 31 at
    // each step, with int wrap-around on overflow.
    int result = filters != null ? filters.hashCode() : 0;
    result = 31 * result + (categories != null ? categories.hashCode() : 0);
    result = 31 * result + (locations != null ? locations.hashCode() : 0);
    result = 31 * result + (types != null ? types.hashCode() : 0);
    result = 31 * result + (sortOptions != null ? sortOptions.hashCode() : 0);
    result = 31 * result + (sortOption != null ? sortOption.hashCode() : 0);
    result = 31 * result + (sortOrder != null ? sortOrder.hashCode() : 0);
    result = 31 * result + (buyNowFilter != null ? buyNowFilter.hashCode() : 0);
    result = 31 * result + (topAds != null ? topAds.hashCode() : 0);
    result = 31 * result + (results != null ? results.hashCode() : 0);
    result = 31 * result + (enhancements != null ? enhancements.hashCode() : 0);
    result = 31 * result + (layout != null ? layout.hashCode() : 0);
    return result;
  }

  /**
   * False when the filter object is absent, or when its flag is null or false.
   */
  public boolean isBuyNowApplicable() {
    return buyNowFilter != null && buyNowFilter.isApplicable();
  }

  public static class BuyNowFilter {

    /**
     * Boxed, so it can be null; isApplicable maps null to false.
     */
    private Boolean applicable;

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof BuyNowFilter)) return false;

      BuyNowFilter that = (BuyNowFilter) o;

      return applicable != null ? applicable.equals(that.applicable) : that.applicable == null;
    }

    @Override
    public int hashCode() {
      return applicable != null ? applicable.hashCode() : 0;
    }

    public boolean isApplicable() {
      // Checking for null before unboxing avoids a NullPointerException when the flag is absent.
      return applicable != null && applicable;
    }
  }

  /**
   * Holds three nullable flags for cars, properties and jobs, compared and hashed null-safely.
   */
  public static class Enhancements {

    private Boolean cars;
    private Boolean properties;
    private Boolean jobs;

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Enhancements)) return false;

      Enhancements that = (Enhancements) o;

      if (cars != null ? !cars.equals(that.cars) : that.cars != null) return false;
      if (jobs != null ? !jobs.equals(that.jobs) : that.jobs != null) return false;
      return properties != null
            ? properties.equals(that.properties) : that.properties == null;

    }

    @Override
    public int hashCode() {
      int result = cars != null ? cars.hashCode() : 0;
      result = 31 * result + (properties != null ? properties.hashCode() : 0);
      result = 31 * result + (jobs != null ? jobs.hashCode() : 0);
      return result;
    }
  }
}
