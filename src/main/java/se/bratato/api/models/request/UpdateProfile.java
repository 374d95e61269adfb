package se.bratato.api.models.request;

/**
 * Body of PUT /account/profile: {"profile": {"name", "location"}} (location: a location id).
 */
public class UpdateProfile {

    private final Profile profile;

    public UpdateProfile(String name, Integer location) {
        this.profile = new Profile(name, location);
    }

    private static class Profile {

        private final String name;
        private final Integer location;

        Profile(String name, Integer location) {
            this.name = name;
            this.location = location;
        }
    }
}
