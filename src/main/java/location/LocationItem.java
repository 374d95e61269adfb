package location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.bratato.api.models.Coordinates;

/**
 * Response of GET /locations: the location tree, regions first (see JSON-SHAPES.md).
 * LocationRepository puts the regions under a root (id 0) and links each node to its parent.
 */
public class LocationItem {

    private List<LocationNode> locations;

    public List<LocationNode> getLocations() {
        return locations;
    }

    /**
     * The root (id 0) over the regions, every node linked to its parent.
     */
    LocationNode toTree(String rootName) {
        final LocationNode root = new LocationNode();
        root.name = rootName;
        root.children = locations;
        root.link();
        return root;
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
        private transient LocationNode parent;

        private void link() {
            for (LocationNode child : getChildren()) {
                child.parent = this;
                child.link();
            }
        }

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        /**
         * The name with its region's, e.g. "Kandy, Central"; a region's alone.
         */
        public String getDisplayName() {
            return parent == null || parent.parent == null ? name : name + ", " + parent.name;
        }

        public Coordinates getCoordinates() {
            return coordinates;
        }

        /**
         * No longer offered for new ads.
         */
        public boolean isDeactivated() {
            return deactivated != null && deactivated;
        }

        public boolean isActive() {
            return !isDeactivated();
        }

        public List<LocationNode> getChildren() {
            return children == null ? Collections.<LocationNode>emptyList() : children;
        }

        public LocationNode getParent() {
            return parent;
        }

        /**
         * The region this location is in (itself for a region).
         */
        public LocationNode getRoot() {
            LocationNode node = this;
            while (node.parent != null && node.parent.parent != null) {
                node = node.parent;
            }
            return node;
        }

        public boolean isLeaf() {
            return getChildren().isEmpty();
        }

        /**
         * A place below the city level (the third level or deeper).
         */
        public boolean isLevelDown() {
            return parent != null && parent.parent != null && parent.parent.parent != null;
        }

        /**
         * The path from the region down to this location.
         */
        public List<Entry> getBreadCrumbs() {
            final List<Entry> breadCrumbs = new ArrayList<>();
            for (LocationNode node = this; node.parent != null; node = node.parent) {
                breadCrumbs.add(0, new Entry(node.id, node.name));
            }
            return breadCrumbs;
        }
    }

    /**
     * One step of a location's path: its id and name.
     */
    public static class Entry {

        private final int id;
        private final String name;

        private Entry(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
