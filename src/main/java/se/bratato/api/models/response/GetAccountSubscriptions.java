package se.bratato.api.models.response;

import java.util.List;

/**
 * Response of GET /account/subscriptions: the account's membership plans.
 */
public class GetAccountSubscriptions {

    private List<Subscription> subscriptions;

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Stands for a failed lookup (ApiWrapper emits it instead of an error).
     */
    public static class AccountSubscriptionVoid extends GetAccountSubscriptions {
    }

    public static class Subscription {

        private Membership membership;
        private String level;
        private Status status;
        private String startsAt;
        private String expireAt;

        public Membership getMembership() {
            return membership;
        }

        public String getLevel() {
            return level;
        }

        public Status getStatus() {
            return status;
        }

        public String getStartsAt() {
            return startsAt;
        }

        public String getExpireAt() {
            return expireAt;
        }

        /**
         * The API value is getStatus(); an unknown value reads as UNKNOWN.
         */
        public enum Status {
            ACTIVE("active"),
            STARTING_SOON("starting_soon"),
            EXPIRING_SOON("expiring_soon"),
            EXPIRED("expired"),
            UNKNOWN("unknown");

            private final String status;

            Status(String status) {
                this.status = status;
            }

            public String getStatus() {
                return status;
            }
        }
    }

    /**
     * The membership (by category group) a plan belongs to.
     */
    public static class Membership {

        private String key;
        private String name;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
