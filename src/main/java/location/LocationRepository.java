package location;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import i9.AppLocale;

import io.reactivex.Observable;

import se.bratato.api.ApiWrapper;
import se.bratato.api.VersionedTree;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.Location;
import se.bratato.api.models.response.Profile;

/**
 * The location tree from GET /locations (version header Required-Locations-Version), kept as
 * VersionedTree says.
 */
public final class LocationRepository extends VersionedTree<LocationItem, LocationItem.LocationNode> {

    public static final LocationRepository INSTANCE = new LocationRepository();

    /**
     * How far from a position findNearby looks, in metres.
     */
    private static final float NEARBY_DISTANCE = 20000;

    private LocationRepository() {
        super("locations", "Required-Locations-Version", LocationItem.class);
    }

    @Override
    protected Observable<HttpResponse> fetch(String locale) {
        return ApiWrapper.getLocations(locale);
    }

    @Override
    protected LocationItem.LocationNode toRoot(LocationItem model) {
        return model.toTree(AppLocale.INSTANCE.getContext().getString(R.string.location_all_locations));
    }

    @Override
    protected int idOf(LocationItem.LocationNode node) {
        return node.getId();
    }

    @Override
    protected List<LocationItem.LocationNode> childrenOf(LocationItem.LocationNode node) {
        return node.getChildren();
    }

    public LocationItem.LocationNode getRootLocation() {
        return root();
    }

    /**
     * Null for an unknown id; 0 is the root.
     */
    public LocationItem.LocationNode getLocation(int id) {
        return node(id);
    }

    /**
     * The tree's node for the location an ad names; null for none.
     */
    public LocationItem.LocationNode get(Location location) {
        return location == null || location.getId() == null ? null : getLocation(location.getId());
    }

    /**
     * The tree's node for a profile's location; null for none.
     */
    public LocationItem.LocationNode get(Profile.Location location) {
        return location == null || location.getId() == null ? null : getLocation(location.getId());
    }

    /**
     * Every location but the root, each parent before its children.
     */
    public List<LocationItem.LocationNode> getAllLocations() {
        return all();
    }

    /**
     * The first location still offered, in tree order; null when there is none.
     */
    public LocationItem.LocationNode defaultLocation() {
        for (LocationItem.LocationNode node : getAllLocations()) {
            if (node.isLeaf() && !node.isDeactivated()) {
                return node;
            }
        }
        return null;
    }

    /**
     * The places (locations with nothing under them) still offered within NEARBY_DISTANCE of the
     * position, nearest first.
     */
    public List<LocationItem.LocationNode> findNearby(double latitude, double longitude) {
        final Map<LocationItem.LocationNode, Float> distances = new HashMap<>();
        final float[] result = new float[1];
        for (LocationItem.LocationNode node : getAllLocations()) {
            if (node.isLeaf() && !node.isDeactivated() && node.getCoordinates() != null) {
                android.location.Location.distanceBetween(latitude, longitude, node.getCoordinates().getLatitude(),
                        node.getCoordinates().getLongitude(), result);
                if (result[0] <= NEARBY_DISTANCE) {
                    distances.put(node, result[0]);
                }
            }
        }
        final List<LocationItem.LocationNode> nearby = new ArrayList<>(distances.keySet());
        Collections.sort(nearby, new Comparator<LocationItem.LocationNode>() {
            @Override
            public int compare(LocationItem.LocationNode a, LocationItem.LocationNode b) {
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        return nearby;
    }
}
