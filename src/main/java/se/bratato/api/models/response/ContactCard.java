/*
 * Models contact details: a name, an email reduced to its verified flag, a list of phone numbers
 * and a chat flag. equals and hashCode compare all four fields null-safely, and hasEmail and
 * hasPhoneNumbers let callers test for presence before using the getters.
 */
package se.bratato.api.models.response;

import java.util.List;

public class ContactCard {
    private String name;
    private Email email;
    private List<PhoneNumber> phoneNumbers;
    private Boolean chatEnabled;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactCard)) {
            return false;
        }

        ContactCard that = (ContactCard)o;

        // Each check treats two nulls as equal and a null against a value as unequal.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (email != null ? !email.equals(that.email) : that.email != null) {
            return false;
        }
        if (phoneNumbers != null ? !phoneNumbers.equals(that.phoneNumbers) : that.phoneNumbers != null) {
            return false;
        }
        return chatEnabled != null ? chatEnabled.equals(that.chatEnabled) : that.chatEnabled == null;
    }

    public Email getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * A null list and an empty list both count as having no numbers.
     */
    public boolean hasPhoneNumbers() {
        return phoneNumbers != null && !phoneNumbers.isEmpty();
    }

    /**
     * True whenever an email object exists, even if its verified flag is null.
     */
    public boolean hasEmail() {
        return email != null;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order that equals checks them; a card
        // with every field null hashes to 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phoneNumbers != null ? phoneNumbers.hashCode() : 0);
        result = 31 * result + (chatEnabled != null ? chatEnabled.hashCode() : 0);
        return result;
    }

    /**
     * Returns the boxed flag as it is, so callers can receive null as well as true or false.
     */
    public Boolean isChatEnabled() {
        return chatEnabled;
    }

    public static class Email {
        private Boolean verified;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Email)) {
                return false;
            }

            Email that = (Email)o;

            return verified != null ? verified.equals(that.verified) : that.verified == null;
        }

        public Boolean getVerified() {
            return verified;
        }

        @Override
        public int hashCode() {
            return verified != null ? verified.hashCode() : 0;
        }
    }
}
