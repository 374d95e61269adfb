package session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import i9.AppLocale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import location.LocationItem;
import location.LocationRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.request.CreateAccount;
import se.bratato.api.models.request.CreateSession;
import se.bratato.api.models.request.DeleteAd;
import se.bratato.api.models.request.PostAd;
import se.bratato.api.models.response.Account;
import se.bratato.api.models.response.Login;
import se.bratato.api.models.response.PhoneNumber;
import se.bratato.api.models.response.Profile;
import se.bratato.api.models.response.Session;
import se.bratato.api.models.response.SessionAccount;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;

/**
 * The user's session and own settings, kept in shared preferences: the signed-in session (its
 * token) with the account it belongs to, the location and category the user browses, and
 * whether the intro was completed. While signed in,
 * every API request carries the token in the SESSION_HEADER header. Screens observe sign-in and
 * sign-out (sessionChanges: the old and the new session, null when signed out), changes of the
 * account, the ads the user posts, edits and discards, and the favourites the user adds and
 * removes.
 */
public final class SessionManager {
    public static final SessionManager INSTANCE = new SessionManager();

    /** The request header that carries the session token. */
    public static final String SESSION_HEADER = "Session-Token";

    private static final String TAG = "SessionManager";
    private static final String KEY_SESSION = "session";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_INTRO_COMPLETED = "intro_completed";
    private static final String KEY_CATEGORY = "category_id";
    private static final String KEY_LOCATION = "location_id";

    private final PublishSubject<Pair<Session, Session>> sessionChanges = PublishSubject.create();
    private final PublishSubject<String> accountChanges = PublishSubject.create();
    private final PublishSubject<se.bratato.api.models.response.PostAd> adPosted = PublishSubject.create();
    private final PublishSubject<se.bratato.api.models.response.PostAd> adEdited = PublishSubject.create();
    private final PublishSubject<String> adDeleted = PublishSubject.create();
    private final PublishSubject<Pair<Boolean, SimpleAd>> favoriteChanges = PublishSubject.create();

    private Session session;
    private Account account;
    /** The ids of the user's favourite ads; null until fetched for this session. */
    private Set<String> favoriteIds;
    private boolean deeplinking;

    private SessionManager() {
    }

    private SharedPreferences preferences() {
        return AppLocale.INSTANCE.getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored session back, so requests carry its token from the start. The
     * application calls this once its context is attached (AppInitializer).
     */
    public synchronized void restore() {
        SharedPreferences preferences = preferences();
        session = JsonMapper.fromJson(preferences.getString(KEY_SESSION, null), Session.class);
        account = JsonMapper.fromJson(preferences.getString(KEY_ACCOUNT, null), Account.class);
        updateHeader();
    }

    private void updateHeader() {
        if (session != null && session.getToken() != null) {
            HttpRequest.HEADERS.put(SESSION_HEADER, session.getToken());
        } else {
            HttpRequest.HEADERS.remove(SESSION_HEADER);
        }
    }

    /** Stores the new session (null: signed out) and its account, then tells the observers. */
    private void setSession(Session newSession, Account newAccount) {
        final Session oldSession;
        synchronized (this) {
            oldSession = session;
            session = newSession;
            account = newAccount;
            favoriteIds = null;
            preferences().edit()
                    .putString(KEY_SESSION, newSession == null ? null : JsonMapper.toJson(newSession))
                    .putString(KEY_ACCOUNT, newAccount == null ? null : JsonMapper.toJson(newAccount))
                    .apply();
            updateHeader();
        }
        sessionChanges.onNext(new Pair<>(oldSession, newSession));
        accountChanges.onNext(accountIdOrEmpty());
    }

    private void setAccount(Account newAccount) {
        synchronized (this) {
            if (session == null) {
                return;
            }
            account = newAccount;
            preferences().edit().putString(KEY_ACCOUNT, JsonMapper.toJson(newAccount)).apply();
        }
        accountChanges.onNext(accountIdOrEmpty());
    }

    private Observable<SessionAccount> signIn(Observable<SessionAccount> request) {
        return request.doOnNext(sessionAccount -> setSession(sessionAccount.getSession(), sessionAccount.getAccount()));
    }

    public Observable<SessionAccount> login(String email, String password) {
        return signIn(ApiWrapper.createSession(new CreateSession(new se.bratato.api.models.request.Login(email, password))));
    }

    /** A new account is signed in at once. */
    public Observable<SessionAccount> createAccount(CreateAccount createAccount) {
        return signIn(ApiWrapper.createAccount(createAccount));
    }

    /** Signs in with the ID token of a Google sign-in. */
    public Observable<SessionAccount> loginWithGoogle(String idToken) {
        return signIn(ApiWrapper.createGoogleSession(new se.bratato.api.models.request.google.CreateSession(
                new se.bratato.api.models.request.google.Session(idToken))));
    }

    /** Signs in with the access token of a Facebook login. */
    public Observable<SessionAccount> loginWithFacebook(String accessToken) {
        return signIn(ApiWrapper.createFacebookSession(new se.bratato.api.models.request.facebook.CreateSession(accessToken)));
    }

    /** Confirms the account with the token from the confirmation email, which signs it in. */
    public Observable<SessionAccount> confirmAccount(String token) {
        return signIn(ApiWrapper.verifyAccount(token));
    }

    /** Forgets the session here; the API has no sign-out call. */
    public void logout() {
        if (isLoggedIn()) {
            setSession(null, null);
        }
    }

    public synchronized boolean isLoggedIn() {
        return session != null;
    }

    /** Signed-in or signed-out transitions, as (old session, new session). */
    public Observable<Pair<Session, Session>> sessionChanges() {
        return sessionChanges;
    }

    /** The account id after each sign-in, sign-out ("") and account update. */
    public Observable<String> observeAccountChanges() {
        return accountChanges;
    }

    /**
     * The account id now ("" when signed out), then as observeAccountChanges; on the main looper,
     * after the caller's onCreate (MyAdsActivity subscribes before it makes the adapter it sets).
     */
    public Observable<String> observeSwrveId() {
        return accountChanges.startWith(Observable.fromCallable(this::accountIdOrEmpty))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private String accountIdOrEmpty() {
        String id = getAccountId();
        return id != null ? id : "";
    }

    public synchronized Account getAccount() {
        return account;
    }

    /** Null when signed out. */
    public synchronized String getAccountId() {
        return account != null ? account.getId() : null;
    }

    public static boolean isOwnAccount(String accountId) {
        return INSTANCE.isLoggedIn() && accountId != null && accountId.equals(INSTANCE.getAccountId());
    }

    public synchronized Profile getProfile() {
        return account != null ? account.getProfile() : null;
    }

    public synchronized Login getLogin() {
        return account != null ? account.getLogin() : null;
    }

    /** Accounts made with a phone number may have no email. */
    public boolean hasEmail() {
        Login login = getLogin();
        return login != null && login.getEmail() != null && !login.getEmail().isEmpty();
    }

    public synchronized boolean hasJobSeekerProfile() {
        return account != null && account.hasJobSeekerProfile();
    }

    /** The account's phone numbers as the API has them now; the stored account is updated. */
    public Observable<List<PhoneNumber>> getPhoneNumbers() {
        return ApiWrapper.getAccount().map(response -> {
            setAccount(response.getAccount());
            List<PhoneNumber> numbers = response.getAccount().getPhoneNumbers();
            return numbers != null ? numbers : new ArrayList<PhoneNumber>();
        });
    }

    /** The new ad is announced on adPostedEvents. */
    public Observable<se.bratato.api.models.response.PostAd> postAd(PostAd postAd, String formVersion) {
        return ApiWrapper.postAd(postAd, formVersion, null).doOnNext(adPosted::onNext);
    }

    /** The edited ad is announced on adEditedEvents. */
    public Observable<se.bratato.api.models.response.PostAd> editAd(PostAd postAd, String adId, String formVersion) {
        return ApiWrapper.editAd(postAd, adId, formVersion, null).doOnNext(adEdited::onNext);
    }

    /** Deletes one of the user's ads for the reason (its key); the id is announced on adDeletedEvents. */
    public Completable deleteAd(String adId, String reason) {
        return ApiWrapper.deleteAd(adId, new DeleteAd(reason)).doOnComplete(() -> adDeleted.onNext(adId));
    }

    /** Deletes an ad the user never confirmed. */
    public Completable discardAd(String adId) {
        return deleteAd(adId, "discarded");
    }

    public Observable<se.bratato.api.models.response.PostAd> adPostedEvents() {
        return adPosted;
    }

    public Observable<se.bratato.api.models.response.PostAd> adEditedEvents() {
        return adEdited;
    }

    public Observable<String> adDeletedEvents() {
        return adDeleted;
    }

    /** The ids of the user's favourite ads, fresh from the API; they are kept for observeFavorite. */
    public Observable<String[]> fetchFavorites() {
        return ApiWrapper.getFavorites().doOnNext(ids -> {
            synchronized (this) {
                favoriteIds = new HashSet<>(Arrays.asList(ids));
            }
        });
    }

    /** Whether the ad is a favourite: false when signed out or when the favourites can't be had. */
    public Observable<Boolean> observeFavorite(String adId) {
        synchronized (this) {
            if (!isLoggedIn()) {
                return Observable.just(false);
            }
            if (favoriteIds != null) {
                return Observable.just(favoriteIds.contains(adId));
            }
        }
        return fetchFavorites().map(ids -> Arrays.asList(ids).contains(adId))
                .onErrorReturn(error -> {
                    Log.w(TAG, "Favourites not loaded", error);
                    return false;
                });
    }

    public Completable addFavorite(SimpleAd ad) {
        return ApiWrapper.addFavorite(ad.getId()).doOnComplete(() -> onFavoriteChanged(ad, true));
    }

    public Completable removeFavorite(SimpleAd ad) {
        return ApiWrapper.deleteFavorite(ad.getId()).doOnComplete(() -> onFavoriteChanged(ad, false));
    }

    private void onFavoriteChanged(SimpleAd ad, boolean favorite) {
        synchronized (this) {
            if (favoriteIds != null) {
                if (favorite) {
                    favoriteIds.add(ad.getId());
                } else {
                    favoriteIds.remove(ad.getId());
                }
            }
        }
        favoriteChanges.onNext(new Pair<>(favorite, ad));
    }

    /** (true, ad) for each favourite added, (false, ad) for each removed. */
    public Observable<Pair<Boolean, SimpleAd>> favoriteEvents() {
        return favoriteChanges;
    }

    /** The location the user browses; null for all locations (or one the tree no longer has). */
    public LocationItem.LocationNode getLocation() {
        SharedPreferences preferences = preferences();
        return preferences.contains(KEY_LOCATION)
                ? LocationRepository.INSTANCE.getLocation(preferences.getInt(KEY_LOCATION, 0)) : null;
    }

    public void setLocation(LocationItem.LocationNode location) {
        if (location == null) {
            preferences().edit().remove(KEY_LOCATION).apply();
        } else {
            preferences().edit().putInt(KEY_LOCATION, location.getId()).apply();
        }
    }

    /** The category the user browses; null for all categories. */
    public Integer getCategoryId() {
        SharedPreferences preferences = preferences();
        return preferences.contains(KEY_CATEGORY) ? preferences.getInt(KEY_CATEGORY, 0) : null;
    }

    public void setCategoryId(Integer categoryId) {
        if (categoryId == null) {
            preferences().edit().remove(KEY_CATEGORY).apply();
        } else {
            preferences().edit().putInt(KEY_CATEGORY, categoryId).apply();
        }
    }

    public boolean isOnboarded() {
        return preferences().getBoolean(KEY_INTRO_COMPLETED, false);
    }

    public void setIntroCompleted(boolean completed) {
        preferences().edit().putBoolean(KEY_INTRO_COMPLETED, completed).apply();
    }

    /** Set while the app was opened by a deep link. */
    public synchronized void setDeeplinking(boolean deeplinking) {
        this.deeplinking = deeplinking;
    }

    public synchronized boolean isDeeplinking() {
        return deeplinking;
    }

    /**
     * Versions before 72 kept the session in a form this version does not read, so it is
     * dropped: the user signs in again.
     */
    public void migrateFromLegacyVersion() {
        preferences().edit().remove(KEY_SESSION).remove(KEY_ACCOUNT).apply();
        restore();
    }

    /**
     * After an app update the stored account was written by the old version, so it is fetched
     * again.
     */
    public void onVersionChanged() {
        if (isLoggedIn()) {
            ApiWrapper.getAccount().subscribe(response -> setAccount(response.getAccount()),
                    error -> Log.w(TAG, "Account not refreshed", error));
        }
    }
}
