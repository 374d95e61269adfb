package category;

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

import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.AdType;
import se.bratato.api.models.response.GetCategories;
import se.bratato.json.JsonMapper;

/**
 * The category tree from GET /categories, kept in preferences with the version and language it
 * was loaded in, so a later start has it before any request. ApiWrapper passes on the version
 * each response requires (Required-Categories-Version); a version other than the loaded one
 * loads the tree again, and every load that succeeds is published to observeChanges().
 */
public final class CategoryRepository {

    public static final CategoryRepository INSTANCE = new CategoryRepository();

    private static final String TAG = "CategoryRepository";
    private static final String HEADER_VERSION = "Required-Categories-Version";
    private static final String KEY_JSON = "json";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LOCALE = "locale";

    private final PublishSubject<Category2> changes = PublishSubject.create();
    private final Map<Integer, Category2> categories = new HashMap<>();
    private Category2 root;
    private String loadedVersion;
    private String loadedLocale;
    private String requiredVersion;
    private boolean loading;
    private boolean read;

    private CategoryRepository() {
    }

    private static SharedPreferences preferences() {
        return AppLocale.INSTANCE.getContext().getSharedPreferences("categories", Context.MODE_PRIVATE);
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
    public Observable<Category2> load() {
        final String locale = currentLocale();
        return ApiWrapper.getCategories(locale)
                .doOnSubscribe(disposable -> setLoading(true))
                .map(response -> replace(response, locale))
                .doOnNext(changes::onNext)
                .onErrorResumeNext(error -> {
                    Log.w(TAG, "Categories not loaded", error);
                    return Observable.empty();
                })
                .doFinally(() -> setLoading(false));
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    private synchronized Category2 replace(HttpResponse response, String locale) {
        final GetCategories model = response.getModel(GetCategories.class);
        final String version = response.getHeader(HEADER_VERSION);
        set(model, version != null ? version : requiredVersion, locale);
        preferences().edit()
                .putString(KEY_JSON, JsonMapper.toJson(model))
                .putString(KEY_VERSION, loadedVersion)
                .putString(KEY_LOCALE, locale)
                .apply();
        return root;
    }

    private void set(GetCategories model, String version, String locale) {
        root = new Category2(model.getCategories());
        loadedVersion = version;
        loadedLocale = locale;
        categories.clear();
        index(root);
    }

    private void index(Category2 category) {
        categories.put(category.getId(), category);
        for (Category2 child : category.getChildren()) {
            index(child);
        }
    }

    private void readSaved() {
        if (!read) {
            read = true;
            final SharedPreferences preferences = preferences();
            final String json = preferences.getString(KEY_JSON, null);
            if (json != null) {
                set(JsonMapper.fromJson(json, GetCategories.class), preferences.getString(KEY_VERSION, null),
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
        categories.clear();
        loadedVersion = null;
        loadedLocale = null;
        preferences().edit().clear().apply();
    }

    /**
     * The version the server requires. Once the categories are in use, one other than the loaded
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
    public Observable<Category2> observeChanges() {
        return changes;
    }

    public synchronized Category2 getRoot() {
        readSaved();
        return root;
    }

    /**
     * Null for an unknown id; 0 is the root.
     */
    public synchronized Category2 getCategory(Integer id) {
        readSaved();
        return id == null ? null : categories.get(id);
    }

    public String getCategoryName(Integer id) {
        final Category2 category = getCategory(id);
        return category == null ? null : category.getName();
    }

    /**
     * The name trackers get, which stays the same in every language.
     */
    public String getTrackingName(Integer id) {
        final Category2 category = getCategory(id);
        return category == null ? null : category.getTrackingName();
    }

    public String getCategoryKey(Integer id) {
        final Category2 category = getCategory(id);
        return category == null ? null : category.getKey();
    }

    /**
     * Every category but the root, each parent before its children.
     */
    public List<Category2> getAllCategories() {
        final List<Category2> list = new ArrayList<>();
        final Category2 root = getRoot();
        if (root != null) {
            addAll(list, root.getChildren());
        }
        return list;
    }

    private static void addAll(List<Category2> list, List<Category2> categories) {
        for (Category2 category : categories) {
            list.add(category);
            addAll(list, category.getChildren());
        }
    }

    /**
     * Row id of an ad type in a category stack built with CategoryBrowser.withAdTypes. Negative,
     * so it never equals a category id.
     */
    public static int getAdTypeId(AdType adType) {
        return -1 - adType.ordinal();
    }

    /**
     * The ad type of a top row of such a stack: the row's own type, or for a category row (jobs)
     * the category's default type.
     */
    public AdType getAdType(Integer rowId) {
        if (rowId != null && rowId < 0) {
            return AdType.values()[-1 - rowId];
        }
        final Category2 category = getCategory(rowId);
        return category == null ? null : category.getDefaultAdType();
    }
}
