package se.bratato.api.models.response;

/**
 * Response of PUT /account/profile: the profile as saved.
 */
public class UpdateProfile {

    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
