package se.bratato.api.models.response;

import java.util.List;

/**
 * The signed-in account: id, profile, login, verified phone numbers and whether it has a job seeker
 * profile.
 */
public class Account {

    private String id;
    private Profile profile;
    private Login login;
    private List<PhoneNumber> phoneNumbers;
    private Boolean hasJobSeekerProfile;

    public String getId() {
        return id;
    }

    public Profile getProfile() {
        return profile;
    }

    public Login getLogin() {
        return login;
    }

    public String getEmail() {
        return login == null ? null : login.getEmail();
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Whether the account holder has filled in a job seeker profile (resume).
     */
    public boolean hasJobSeekerProfile() {
        return hasJobSeekerProfile != null && hasJobSeekerProfile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Account)) return false;
        Account that = (Account) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
