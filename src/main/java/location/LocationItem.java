package location;

import java.util.List;

import se.bratato.api.models.Coordinates;

/**
 * Response of GET /locations: the location tree, regions first (see JSON-SHAPES.md).
 */
public class LocationItem {

    private List<LocationNode> locations;

    public List<LocationNode> getLocations() {
        return locations;
    }

    /**
     * One location (a region, or a city in it) with the places under it.
     */
    public static class LocationNode {

        private int id;
        private String key;
        private String name;
        private Coordinates coordinates;
        private Boolean deactivated;
        private List<LocationNode> children;

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public Coordinates getCoordinates() {
            return coordinates;
        }

        public boolean isDeactivated() {
            return deactivated != null && deactivated;
        }

        public List<LocationNode> getChildren() {
            return children;
        }
    }
}
