package membership;

import android.util.Log;

import cache.CacheRepository;

import i9.AppLocale;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpResponse;
import se.bratato.json.JsonMapper;

/**
 * The membership levels from GET /memberships, in the app's language. ApiWrapper's header handler
 * passes on the memberships version each response requires (Required-Memberships-Version); a
 * version other than the loaded one starts a load. The last list loaded is kept in
 * CacheRepository, so it is there from the start of the next launch.
 */
public final class MembershipRepository {
    public static final MembershipRepository INSTANCE = new MembershipRepository();

    private static final String TAG = "MembershipRepository";
    private static final String CACHE_KEY = "memberships";

    /** A membership level: its key ("free", "plus", "premium", as on ads) and display name. */
    public static class Membership {
        private String key;
        private String name;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }

    /** The body of GET /memberships: {"memberships": [{"key", "name"}, ...]}. */
    private static class GetMemberships {
        private List<Membership> memberships;
    }

    private String version;
    private String loadedVersion;
    private boolean loading;
    private List<Membership> memberships;

    private MembershipRepository() {
    }

    /** The memberships version the server last required, as sent. */
    public synchronized String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        final boolean reload;
        synchronized (this) {
            this.version = version;
            reload = version != null && !loading && !version.equals(loadedVersion);
            loading |= reload;
        }
        if (reload) {
            ApiWrapper.getMemberships(AppLocale.INSTANCE.getLocale().toLanguageTag())
                    .doFinally(() -> setLoading(false))
                    .subscribe(response -> replace(response, version),
                            error -> Log.w(TAG, "Memberships not loaded", error));
        }
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    private synchronized void replace(HttpResponse response, String version) {
        String json = JsonMapper.toJson(response.getModel(GetMemberships.class));
        memberships = parse(json);
        loadedVersion = version;
        CacheRepository.INSTANCE.put(CACHE_KEY, json);
    }

    private static List<Membership> parse(String json) {
        GetMemberships model = json == null ? null : JsonMapper.fromJson(json, GetMemberships.class);
        return model == null || model.memberships == null ? new ArrayList<>() : model.memberships;
    }

    /** The levels last loaded, or kept from an earlier launch; empty before any load. */
    public synchronized List<Membership> getMemberships() {
        if (memberships == null) {
            memberships = parse(CacheRepository.INSTANCE.get(CACHE_KEY));
        }
        return memberships;
    }
}
