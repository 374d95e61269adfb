package se.bratato.api.models.response;

/**
 * The account holder's public profile: name and home location.
 */
public class Profile {

    private String name;
    private Location location;

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The profile's location by id; a location taken out of the tree is deactivated.
     */
    public static class Location {

        private Integer id;
        private Boolean deactivated;

        public Integer getId() {
            return id;
        }

        public boolean isDeactivated() {
            return deactivated != null && deactivated;
        }
    }
}
