/*
 * Value object for the contact details posted with an ad. Equality and hashing both use the two
 * fields, so two cards holding the same numbers and email count as equal.
 */
package se.bratato.api.models.request;

import java.util.Objects;
import java.util.Set;

/**
 * The contact details posted with an ad: verified phone numbers and an optional email.
 */
public class ContactCard {

    /**
     * Set equality ignores order, so the same numbers added in any order still give equal cards.
     */
    private final Set<String> phoneNumbers;
    private final String email;

    public ContactCard(Set<String> phoneNumbers, String email) {
        this.phoneNumbers = phoneNumbers;
        this.email = email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactCard)) return false;
        ContactCard that = (ContactCard) o;
        return Objects.equals(phoneNumbers, that.phoneNumbers) && Objects.equals(email, that.email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(phoneNumbers, email);
    }
}
