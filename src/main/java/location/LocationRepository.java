package location;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import i9.AppLocale;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.Location;
import se.bratato.api.models.response.Profile;
import se.bratato.json.JsonMapper;

/**
 * The location tree from GET /locations, kept in preferences with the version and language it
 * was loaded in, so a later start has it before any request. ApiWrapper passes on the version
 * each response requires (Required-Locations-Version); a version other than the loaded one loads
 * the tree again, and every load that succeeds is published to observeChanges().
 */
public final class LocationRepository {

    public static final LocationRepository INSTANCE = new LocationRepository();

    private static final String TAG = "LocationRepository";
    private static final String HEADER_VERSION = "Required-Locations-Version";
    private static final String KEY_JSON = "json";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LOCALE = "locale";
    /**
     * How far from a position findNearby looks, in metres.
     */
    private static final float NEARBY_DISTANCE = 20000;

    private final PublishSubject<LocationItem.LocationNode> changes = PublishSubject.create();
    private final Map<Integer, LocationItem.LocationNode> locations = new HashMap<>();
    private LocationItem.LocationNode root;
    private String loadedVersion;
    private String loadedLocale;
    private String requiredVersion;
    private boolean loading;
    private boolean read;

    private LocationRepository() {
    }

    private static SharedPreferences preferences() {
        return AppLocale.INSTANCE.getContext().getSharedPreferences("locations", Context.MODE_PRIVATE);
    }

    private static String currentLocale() {
        return AppLocale.INSTANCE.getLocale().toLanguageTag();
    }

    /**
     * Loaded in the app's current language, in the version the server last required (if any).
     */
    public synchronized boolean isLoaded() {
        readSaved();
        return root != null && currentLocale().equals(loadedLocale)
                && (requiredVersion == null || requiredVersion.equals(loadedVersion));
    }

    /**
     * Fetches the tree and emits its root once it is in place. A failed load completes without
     * an item and keeps the tree there was.
     */
    public Observable<LocationItem.LocationNode> load() {
        final String locale = currentLocale();
        return ApiWrapper.getLocations(locale)
                .doOnSubscribe(disposable -> setLoading(true))
                .map(response -> replace(response, locale))
                .doOnNext(changes::onNext)
                .onErrorResumeNext(error -> {
                    Log.w(TAG, "Locations not loaded", error);
                    return Observable.empty();
                })
                .doFinally(() -> setLoading(false));
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    private synchronized LocationItem.LocationNode replace(HttpResponse response, String locale) {
        final LocationItem model = response.getModel(LocationItem.class);
        final String version = response.getHeader(HEADER_VERSION);
        set(model, version != null ? version : requiredVersion, locale);
        preferences().edit()
                .putString(KEY_JSON, JsonMapper.toJson(model))
                .putString(KEY_VERSION, loadedVersion)
                .putString(KEY_LOCALE, locale)
                .apply();
        return root;
    }

    private void set(LocationItem model, String version, String locale) {
        root = model.toTree(AppLocale.INSTANCE.getContext().getString(R.string.location_all_locations));
        loadedVersion = version;
        loadedLocale = locale;
        locations.clear();
        index(root);
    }

    private void index(LocationItem.LocationNode node) {
        locations.put(node.getId(), node);
        for (LocationItem.LocationNode child : node.getChildren()) {
            index(child);
        }
    }

    private void readSaved() {
        if (!read) {
            read = true;
            final SharedPreferences preferences = preferences();
            final String json = preferences.getString(KEY_JSON, null);
            if (json != null) {
                set(JsonMapper.fromJson(json, LocationItem.class), preferences.getString(KEY_VERSION, null),
                        preferences.getString(KEY_LOCALE, null));
            }
        }
    }

    /**
     * Drops the tree, here and in preferences.
     */
    public synchronized void clear() {
        read = true;
        root = null;
        locations.clear();
        loadedVersion = null;
        loadedLocale = null;
        preferences().edit().clear().apply();
    }

    /**
     * The version the server requires. Once the locations are in use, one other than the loaded
     * version starts a load, unless one is running; before that, isLoaded takes it into account.
     */
    public void setVersion(String version) {
        final boolean reload;
        synchronized (this) {
            requiredVersion = version;
            reload = read && version != null && !loading && !version.equals(loadedVersion);
        }
        if (reload) {
            load().subscribe();
        }
    }

    /**
     * The version the server last required, as sent.
     */
    public synchronized String getVersion() {
        return requiredVersion;
    }

    /**
     * Emits the new root after each load.
     */
    public Observable<LocationItem.LocationNode> observeChanges() {
        return changes;
    }

    public synchronized LocationItem.LocationNode getRootLocation() {
        readSaved();
        return root;
    }

    /**
     * Null for an unknown id; 0 is the root.
     */
    public synchronized LocationItem.LocationNode getLocation(int id) {
        readSaved();
        return locations.get(id);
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
        final List<LocationItem.LocationNode> list = new ArrayList<>();
        final LocationItem.LocationNode root = getRootLocation();
        if (root != null) {
            addAll(list, root.getChildren());
        }
        return list;
    }

    private static void addAll(List<LocationItem.LocationNode> list, List<LocationItem.LocationNode> nodes) {
        for (LocationItem.LocationNode node : nodes) {
            list.add(node);
            addAll(list, node.getChildren());
        }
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
