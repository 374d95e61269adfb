/*
 * Account statistics: an updatedAt string plus three counters, AdViews, Leads and ShopVisits, each
 * holding one nullable currentMonth integer. The outer equals and hashCode combine the counters'
 * own null-safe versions with updatedAt. AccountStatsVoid adds no members and so carries only null
 * fields.
 */
package se.bratato.api.models.response;

public class GetAccountStats {

    private String updatedAt;
    private AdViews adViews;
    private Leads leads;
    private ShopVisits shopVisits;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GetAccountStats)) {
            return false;
        }

        GetAccountStats that = (GetAccountStats)obj;

        // Compares adViews, leads, shopVisits and then updatedAt, the same order in which hashCode
        // folds them; a null on one side equals only a null on the other.
        if (adViews != null ? !adViews.equals(that.adViews) : that.adViews != null) {
            return false;
        }
        if (leads != null ? !leads.equals(that.leads) : that.leads != null) {
            return false;
        }
        if (shopVisits != null ? !shopVisits.equals(that.shopVisits) : that.shopVisits != null) {
            return false;
        }
        return updatedAt != null ? updatedAt.equals(that.updatedAt) : that.updatedAt == null;
    }

    public AdViews getAdViews() {
        return adViews;
    }

    public Leads getLeads() {
        return leads;
    }

    public ShopVisits getShopVisits() {
        return shopVisits;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int hashCode() {
        // E.g. with only adViews set and a count of 3, the result goes from 3 to 93, 2883 and then
        // 89373 over the three further steps of 31 × result + 0.
        int result = adViews != null ? adViews.hashCode() : 0;
        result = 31 * result + (leads != null ? leads.hashCode() : 0);
        result = 31 * result + (shopVisits != null ? shopVisits.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }

    /**
     * Inherits equals and hashCode unchanged, so its hash is 0 and it matches a GetAccountStats
     * with all fields null in both directions.
     */
    public static class AccountStatsVoid extends GetAccountStats {}

    public static class ShopVisits {
        private Integer currentMonth;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof ShopVisits)) {
                return false;
            } else {
                ShopVisits that = (ShopVisits) obj;
                // Two counters are equal when both counts are null or both hold the same integer.
                return currentMonth != null ? currentMonth.equals(that.currentMonth) : that.currentMonth == null;
            }
        }

        public Integer getCurrentMonthViews() {
            return currentMonth;
        }

        @Override
        public int hashCode() {
            return currentMonth != null ? currentMonth.hashCode() : 0;
        }
    }

    public static class Leads {
        private Integer currentMonth;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Leads)) {
                return false;
            } else {
                Leads that = (Leads) obj;
                return currentMonth != null ? currentMonth.equals(that.currentMonth) : that.currentMonth == null;
            }
        }

        /**
         * Returns this counter's currentMonth value; the getter keeps the name used by AdViews and
         * ShopVisits.
         */
        public Integer getCurrentMonthViews() {
            return currentMonth;
        }

        @Override
        public int hashCode() {
            return currentMonth != null ? currentMonth.hashCode() : 0;
        }
    }

    public static class AdViews {
        private Integer currentMonth;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof AdViews)) {
                return false;
            } else {
                AdViews that = (AdViews) obj;
                return currentMonth != null ? currentMonth.equals(that.currentMonth) : that.currentMonth == null;
            }
        }

        public Integer getCurrentMonthViews() {
            return currentMonth;
        }

        @Override
        public int hashCode() {
            // Mirrors equals: a null count hashes to 0, and otherwise Integer.hashCode returns the
            // count itself.
            return currentMonth != null ? currentMonth.hashCode() : 0;
        }
    }
}
