package se.bratato.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import i9.AppLocale;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import se.bratato.api.http.HttpResponse;
import se.bratato.json.JsonMapper;

/**
 * A tree the server sends (categories, locations), kept in preferences with the version and
 * language it was loaded in, so a later start has it before any request. ApiWrapper passes on the
 * version each response requires (the tree's Required-…-Version header); a version other than the
 * loaded one loads the tree again, and every load that succeeds is published to observeChanges().
 *
 * @param <M> the response model
 * @param <N> a node of the tree
 */
public abstract class VersionedTree<M, N> {

    private static final String KEY_JSON = "json";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LOCALE = "locale";

    private final String name;
    private final String header;
    private final Class<M> modelClass;
    private final PublishSubject<N> changes = PublishSubject.create();
    private final Map<Integer, N> nodes = new HashMap<>();
    private N root;
    private String loadedVersion;
    private String loadedLocale;
    private String requiredVersion;
    private boolean loading;
    private boolean read;

    protected VersionedTree(String name, String header, Class<M> modelClass) {
        this.name = name;
        this.header = header;
        this.modelClass = modelClass;
    }

    protected abstract Observable<HttpResponse> fetch(String locale);

    protected abstract N toRoot(M model);

    protected abstract int idOf(N node);

    protected abstract List<N> childrenOf(N node);

    private SharedPreferences preferences() {
        return AppLocale.INSTANCE.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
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
    public Observable<N> load() {
        final String locale = currentLocale();
        return fetch(locale)
                .doOnSubscribe(disposable -> setLoading(true))
                .map(response -> replace(response, locale))
                .doOnNext(changes::onNext)
                .onErrorResumeNext(error -> {
                    Log.w(getClass().getSimpleName(), name + " not loaded", error);
                    return Observable.empty();
                })
                .doFinally(() -> setLoading(false));
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    private synchronized N replace(HttpResponse response, String locale) {
        final M model = response.getModel(modelClass);
        final String version = response.getHeader(header);
        set(model, version != null ? version : requiredVersion, locale);
        preferences().edit()
                .putString(KEY_JSON, JsonMapper.toJson(model))
                .putString(KEY_VERSION, loadedVersion)
                .putString(KEY_LOCALE, locale)
                .apply();
        return root;
    }

    private void set(M model, String version, String locale) {
        root = toRoot(model);
        loadedVersion = version;
        loadedLocale = locale;
        nodes.clear();
        index(root);
    }

    private void index(N node) {
        nodes.put(idOf(node), node);
        for (N child : childrenOf(node)) {
            index(child);
        }
    }

    private void readSaved() {
        if (!read) {
            read = true;
            final SharedPreferences preferences = preferences();
            final String json = preferences.getString(KEY_JSON, null);
            if (json != null) {
                set(JsonMapper.fromJson(json, modelClass), preferences.getString(KEY_VERSION, null),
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
        nodes.clear();
        loadedVersion = null;
        loadedLocale = null;
        preferences().edit().clear().apply();
    }

    /**
     * The version the server requires. Once the tree is in use, one other than the loaded version
     * starts a load, unless one is running; before that, isLoaded takes it into account.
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
    public Observable<N> observeChanges() {
        return changes;
    }

    protected synchronized N root() {
        readSaved();
        return root;
    }

    /**
     * Null for an unknown id.
     */
    protected synchronized N node(int id) {
        readSaved();
        return nodes.get(id);
    }

    /**
     * Every node but the root, each parent before its children.
     */
    protected List<N> all() {
        final List<N> list = new ArrayList<>();
        final N root = root();
        if (root != null) {
            addAll(list, childrenOf(root));
        }
        return list;
    }

    private void addAll(List<N> list, List<N> children) {
        for (N node : children) {
            list.add(node);
            addAll(list, childrenOf(node));
        }
    }
}
