/*
 * Holds a buy-now location: an id, an area name, a nullable capital flag and an optional nested
 * set of four local names. Equality and hash codes are built field by field with the commons-lang
 * builders, so two instances with the same values match in hash-based collections. The name
 * getters all read through locales, so callers need hasLocalNames to be true before using them.
 */
package se.bratato.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BuyNowLocation {

    /**
     * Value holder for the four local name strings; equals and hashCode compare and hash all four,
     * and a null field matches only another null.
     */
    public static class LocalNames {
        private String en;
        private String bn;
        private String si;
        private String ta;

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LocalNames)) {
                return false;
            }

            LocalNames rhs = (LocalNames) o;
            return new EqualsBuilder()
                    .append(en, rhs.en)
                    .append(bn, rhs.bn)
                    .append(si, rhs.si)
                    .append(ta, rhs.ta)
                    .isEquals();
        }

        public int hashCode() {
            return new HashCodeBuilder(17, 37).append(en).append(bn).append(si).append(ta).toHashCode();
        }
    }

    private String id;
    private String areaName;
    private Boolean withinCapital;
    /**
     * May be null; every method except getId, getAreaName, isWithinCapital, hasLocalNames, equals
     * and hashCode dereferences it.
     */
    private LocalNames locales;

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BuyNowLocation)) {
            return false;
        }

        BuyNowLocation rhs = (BuyNowLocation) o;
        return new EqualsBuilder()
                .append(id, rhs.id)
                .append(areaName, rhs.areaName)
                .append(withinCapital, rhs.withinCapital)
                .append(locales, rhs.locales)
                .isEquals();
    }

    /**
     * Collects the non-null names in the fixed order en, bn, si, ta: if only en and ta are set,
     * the result is [en, ta], and with none set it is empty.
     */
    public List<String> getAllLocalNames() {
        List<String> allNames = new ArrayList<>(4);
        if (locales.en != null)
            allNames.add(locales.en);
        if (locales.bn != null)
            allNames.add(locales.bn);
        if (locales.si != null)
            allNames.add(locales.si);
        if (locales.ta != null)
            allNames.add(locales.ta);
        return allNames;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBanglaName() {
        return locales.bn;
    }

    public String getEnglishName() {
        return locales.en;
    }

    public String getId() {
        return id;
    }

    public String getSinhalaName() {
        return locales.si;
    }

    public String getTamilName() {
        return locales.ta;
    }

    public boolean hasLocalNames() {
        return locales != null;
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(id)
                .append(areaName)
                .append(withinCapital)
                .append(locales)
                .toHashCode();
    }

    /**
     * A null flag reads as false.
     */
    public boolean isWithinCapital() {
        return withinCapital != null && withinCapital.booleanValue();
    }
}
