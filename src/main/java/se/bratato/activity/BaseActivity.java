package se.bratato.activity;

import aa.LocaleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.adjust.sdk.Adjust;
import com.drarato.R;

import category.Category2;
import category.CategoryRepository;

import i9.AppLocale;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lifecycle.ObserveSession;

import location.LocationItem;
import location.LocationRepository;

import se.bratato.activity.main.Section;
import se.bratato.api.models.response.Session;

import session.SessionManager;

/**
 * Base of the app's screens: the app locale, the toolbar from toolbar_layout, streams bound to
 * the activity's life, and hooks that run when the session, the locale or the category and
 * location trees change.
 */
public class BaseActivity extends AppCompatActivity {

    private final PublishSubject<ObserveSession.Event> lifecycle = PublishSubject.create();
    private final CompositeDisposable hooks = new CompositeDisposable();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.onNext(ObserveSession.Event.CREATE);
        // observeChanging replays the current state first; a change ends with FALSE.
        hooks.add(AppLocale.INSTANCE.observeChanging().skip(1).filter(changing -> !changing)
                .subscribe(done -> onLocaleChanged(AppLocale.INSTANCE.getLocale())));
        hooks.add(SessionManager.INSTANCE.sessionChanges()
                .subscribe(change -> onSessionChanged(change.first, change.second)));
        hooks.add(CategoryRepository.INSTANCE.observeChanges().subscribe(root -> {
            Category2 category = CategoryRepository.INSTANCE.getCategory(SessionManager.INSTANCE.getCategoryId());
            onCategoriesChanged(category == null ? null : category.getRoot(), category);
        }));
        hooks.add(LocationRepository.INSTANCE.observeChanges().subscribe(root -> {
            LocationItem.LocationNode location = SessionManager.INSTANCE.getLocation();
            onLocationsChanged(location, location == null ? Collections.<LocationItem.Entry>emptyList() : location.getBreadCrumbs());
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.onNext(ObserveSession.Event.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onNext(ObserveSession.Event.RESUME);
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        lifecycle.onNext(ObserveSession.Event.PAUSE);
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.onNext(ObserveSession.Event.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onNext(ObserveSession.Event.DESTROY);
        hooks.clear();
        super.onDestroy();
    }

    /**
     * A layout that includes toolbar_layout gets its toolbar as the action bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setToolbar(toolbar);
        }
    }

    /**
     * The toolbar becomes the action bar, with the up button, which acts as back.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The stream until this activity next reaches the event (PAUSE, STOP or DESTROY); then it
     * completes, which ends the subscription.
     */
    public <T> Observable<T> bindToLifecycle(ObserveSession.Event event, Observable<T> source) {
        return ObserveSession.until(lifecycle, event, source);
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * Where toasts about this screen are shown.
     */
    public Context getNotificationHost() {
        return this;
    }

    /**
     * Opens MainActivity at the section, on top of the existing one (the intent of
     * MainActivity.createTargetIntent).
     */
    public void navigateTo(Section section) {
        startActivity(new Intent().setClassName(this, "se.bratato.activity.main.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("extra_target_drawer_item", section));
    }

    public void showDialogFragment(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * The app locale changed while this screen exists. Its resources follow at once; views
     * already inflated keep their text until a subclass rebuilds or recreates them.
     */
    protected void onLocaleChanged(Locale locale) {
        LocaleHelper.applyLocale(this, locale);
    }

    /**
     * The user logged in, logged out or changed account; next is null after a logout.
     */
    protected void onSessionChanged(Session current, Session next) {
    }

    /**
     * The category tree was loaded again (another version or language). The arguments are the
     * top-level category of the one the user browses and that category itself, as the new tree
     * has them; both null when there is none.
     */
    protected void onCategoriesChanged(Category2 category, Category2 subCategory) {
    }

    /**
     * The location tree was loaded again. The arguments are the location the user browses, as the
     * new tree has it (null for none), and the path down to it.
     */
    protected void onLocationsChanged(LocationItem.LocationNode location, List<LocationItem.Entry> breadCrumbs) {
    }
}
