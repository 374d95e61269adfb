/*
 * Holds a contact phone number with its verified flag and compares by both.
 */
package se.bratato.api.models.response;

/**
 * A phone number on a contact card, and whether the owner has verified it.
 */
public class PhoneNumber {

    private String number;
    private Boolean verified;

    public String getNumber() {
        return number;
    }

    public boolean isVerified() {
        // A missing flag counts as unverified, so a null is never unboxed here.
        return verified != null && verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhoneNumber)) return false;
        PhoneNumber that = (PhoneNumber) o;
        if (number != null ? !number.equals(that.number) : that.number != null) return false;
        // Equality keeps null apart from false: a number with no flag differs from the same number
        // marked unverified, though both report isVerified false.
        return verified != null ? verified.equals(that.verified) : that.verified == null;
    }

    @Override
    public int hashCode() {
        return 31 * (number != null ? number.hashCode() : 0) + (verified != null ? verified.hashCode() : 0);
    }
}
