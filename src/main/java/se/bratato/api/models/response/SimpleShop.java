package se.bratato.api.models.response;

import java.util.List;

/**
 * A shop as listed with its ads (the full shop page is {@link Shop}).
 */
public class SimpleShop {

    private String id;
    private String slug;
    private String name;
    private String tagline;
    private Logo logo;
    private Banner banner;
    private ContactCard contactCard;
    private Boolean jobPage;

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    public String getTagline() {
        return tagline;
    }

    public Logo getLogo() {
        return logo;
    }

    public boolean hasLogo() {
        return logo != null;
    }

    public Banner getBanner() {
        return banner;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public ContactCard getContactCard() {
        return contactCard;
    }

    /**
     * A job page is an employer's shop.
     */
    public boolean isJobPage() {
        return jobPage != null && jobPage;
    }

    /**
     * A shop image (logo or banner): its id and the base URI ImageUrlBuilder joins it to.
     */
    public static class Logo {

        private String baseUri;
        private String id;

        public String getBaseUri() {
            return baseUri;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * The wide image on top of the shop page; the same fields as the logo.
     */
    public static class Banner extends Logo {
    }

    /**
     * How to reach the shop: its contact name, email address and phone numbers.
     */
    public static class ContactCard {

        private String name;
        private String email;
        private List<PhoneNumber> phoneNumbers;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public boolean hasEmail() {
            return email != null && !email.isEmpty();
        }

        public List<PhoneNumber> getPhoneNumbers() {
            return phoneNumbers;
        }

        public boolean hasPhoneNumbers() {
            return phoneNumbers != null && !phoneNumbers.isEmpty();
        }
    }
}
