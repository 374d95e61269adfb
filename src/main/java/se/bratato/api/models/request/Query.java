/*
 * Mutable search criteria for an ad search. Android passes them between components as a
 * Parcelable, and asHttpQuery turns them into query-string fields. Every field is nullable and
 * starts null; the chained setters fill in only what was chosen. equals and hashCode cover all
 * thirteen fields, so two queries with the same choices compare equal. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package se.bratato.api.models.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import se.bratato.api.http.HttpQuery;
import se.bratato.api.models.AdType;
import se.bratato.api.models.response.SortOption;
import se.bratato.api.models.response.SortOrder;

/**
 * A search: the text, category, location, ad type, seller (member or not, authorised dealer,
 * featured member), urgent ads only, sort, and the chosen filters (as JSON). Null fields are left out of the request. Setters return the query, so they chain.
 */
public class Query implements Parcelable {

    private String query;
    /**
     * Category and location are boxed Integers, so null means nothing was chosen rather than id 0.
     */
    private Integer category;
    private Integer location;
    private AdType type;
    private Boolean byPayingMember;
    private Boolean byAuthorizedDealer;
    private Boolean byFeaturedMember;
    private Boolean urgent;
    private SortOption sort;
    private SortOrder order;
    /**
     * The filters arrive already encoded as one JSON string, and asHttpQuery passes that string
     * through unchanged.
     */
    private String filters;
    /**
     * This field goes out under the query key buy_now, not under its field name.
     */
    private String buyNowFilter;
    private String responseFilter;

    public Query() {
    }

    public String getQuery() {
        return query;
    }

    public Query setQuery(String query) {
        this.query = query;
        return this;
    }

    public Integer getCategory() {
        return category;
    }

    public Query setCategory(Integer category) {
        this.category = category;
        return this;
    }

    public Integer getLocation() {
        return location;
    }

    public Query setLocation(Integer location) {
        this.location = location;
        return this;
    }

    public AdType getType() {
        return type;
    }

    public Query setType(AdType type) {
        this.type = type;
        return this;
    }

    public Boolean getByPayingMember() {
        return byPayingMember;
    }

    public Query setByPayingMember(Boolean byPayingMember) {
        this.byPayingMember = byPayingMember;
        return this;
    }

    public Boolean getByAuthorizedDealer() {
        return byAuthorizedDealer;
    }

    public Query setByAuthorizedDealer(Boolean byAuthorizedDealer) {
        this.byAuthorizedDealer = byAuthorizedDealer;
        return this;
    }

    public Boolean getByFeaturedMember() {
        return byFeaturedMember;
    }

    public Query setByFeaturedMember(Boolean byFeaturedMember) {
        this.byFeaturedMember = byFeaturedMember;
        return this;
    }

    public Boolean getUrgent() {
        return urgent;
    }

    public Query setUrgent(Boolean urgent) {
        this.urgent = urgent;
        return this;
    }

    public SortOption getSort() {
        return sort;
    }

    public Query setSort(SortOption sort) {
        this.sort = sort;
        return this;
    }

    public SortOrder getOrder() {
        return order;
    }

    public Query setOrder(SortOrder order) {
        this.order = order;
        return this;
    }

    public String getFilters() {
        return filters;
    }

    public Query setFilters(String filters) {
        this.filters = filters;
        return this;
    }

    public String getBuyNowFilter() {
        return buyNowFilter;
    }

    public Query setBuyNowFilter(String buyNowFilter) {
        this.buyNowFilter = buyNowFilter;
        return this;
    }

    public String getResponseFilter() {
        return responseFilter;
    }

    public Query setResponseFilter(String responseFilter) {
        this.responseFilter = responseFilter;
        return this;
    }

    /**
     * The query fields of GET /serp (and /sub_shop_serp).
     */
    public HttpQuery asHttpQuery() {
        // Each enum is turned into its wire form here: type and sort through getKey, and order as
        // its constant name lower-cased. The null checks run before those calls, so an unset enum
        // adds a null value instead of throwing.
        return new HttpQuery()
                .add("query", query)
                .add("category", category)
                .add("location", location)
                .add("type", type != null ? type.getKey() : null)
                .add("by_paying_member", byPayingMember)
                .add("by_authorized_dealer", byAuthorizedDealer)
                .add("by_featured_member", byFeaturedMember)
                .add("urgent", urgent)
                .add("sort", sort != null ? sort.getKey() : null)
                .add("order", order != null ? order.name().toLowerCase() : null)
                .add("filters", filters)
                .add("buy_now", buyNowFilter)
                .add("response_filter", responseFilter);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so no separate null check is needed. There is no identity
        // shortcut, so comparing a query with itself still walks every field.
        if (!(o instanceof Query)) {
            return false;
        }
        Query that = (Query) o;
        // Enums are compared by identity because each constant is a single instance. The boxed and
        // String fields use Objects.equals, so two nulls match.
        return Objects.equals(query, that.query) && Objects.equals(category, that.category)
                && Objects.equals(location, that.location) && type == that.type
                && Objects.equals(byPayingMember, that.byPayingMember)
                && Objects.equals(byAuthorizedDealer, that.byAuthorizedDealer)
                && Objects.equals(byFeaturedMember, that.byFeaturedMember) && Objects.equals(urgent, that.urgent)
                && sort == that.sort && order == that.order
                && Objects.equals(filters, that.filters) && Objects.equals(buyNowFilter, that.buyNowFilter)
                && Objects.equals(responseFilter, that.responseFilter);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal queries always get equal
        // hash codes.
        return Objects.hash(query, category, location, type, byPayingMember, byAuthorizedDealer, byFeaturedMember,
                urgent, sort, order, filters, buyNowFilter,
                responseFilter);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Reordering or adding a field on
     * only one side would shift every later value into the wrong field.
     */
    protected Query(Parcel in) {
        query = in.readString();
        // readValue restores a boxed Integer or null, so an unset category survives the round
        // trip.
        category = (Integer) in.readValue(Integer.class.getClassLoader());
        location = (Integer) in.readValue(Integer.class.getClassLoader());
        // Enums travel as Serializable, which also carries a null value.
        type = (AdType) in.readSerializable();
        byPayingMember = (Boolean) in.readValue(Boolean.class.getClassLoader());
        byAuthorizedDealer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        byFeaturedMember = (Boolean) in.readValue(Boolean.class.getClassLoader());
        urgent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sort = (SortOption) in.readSerializable();
        order = (SortOrder) in.readSerializable();
        filters = in.readString();
        buyNowFilter = in.readString();
        responseFilter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        // writeValue is used rather than writeInt because writeInt cannot store null.
        dest.writeValue(category);
        dest.writeValue(location);
        dest.writeSerializable(type);
        dest.writeValue(byPayingMember);
        dest.writeValue(byAuthorizedDealer);
        dest.writeValue(byFeaturedMember);
        dest.writeValue(urgent);
        dest.writeSerializable(sort);
        dest.writeSerializable(order);
        dest.writeString(filters);
        dest.writeString(buyNowFilter);
        dest.writeString(responseFilter);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a query from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Query> CREATOR = new Creator<Query>() {
        @Override
        public Query createFromParcel(Parcel in) {
            return new Query(in);
        }

        @Override
        public Query[] newArray(int size) {
            // Parcel uses this for typed arrays; the elements of the new array start out null.
            return new Query[size];
        }
    };
}
