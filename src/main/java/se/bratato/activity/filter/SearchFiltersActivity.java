/*
 * Shows a search filter screen and returns the edited search state to its caller. onCreate decodes
 * a SearchFilterState from the "extras" JSON and builds sort, seller type, layout, urgent,
 * featured and DSD controls from it. Category filter views come from listing requests or from the
 * state's saved filter definitions. Three PublishSubjects drive the screen: filtersSubject
 * rebuilds the filter views, nonSubShopSubject shows or hides the ad type pickers, and
 * subShopVisibilitySubject loads the sub-shop listing. Choosing an ad type calls reloadSerp, whose
 * results reach buildFilterViews through filtersConsumer; each tree filter then makes its own
 * request. Pending requests are dropped whenever the views are rebuilt and are disposed in
 * onDestroy.
 */
package se.bratato.activity.filter;

import aa.AdTypeLabels;
import aa.CategoryChecks;
import util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import c8.FilterView;
import c8.FilterViewFactory;
import c8.TreeFilterView;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonObject;
import com.drarato.R;

import io.reactivex.subjects.PublishSubject;

import i9.AppLocale;
import i9.LayoutPreferences;
import session.SessionManager;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import category.Category2;
import category.CategoryRepository;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

import se.bratato.activity.BaseActivity;
import se.bratato.json.JsonMapper;

import androidx.core.content.ContextCompat;

import y8.SearchFilterState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.AdType;
import se.bratato.api.models.request.Query;
import se.bratato.api.models.response.Filter;
import se.bratato.api.models.response.GetSerp;
import se.bratato.api.models.response.GetSortOption;
import se.bratato.api.models.response.GetSubShopSerp;
import se.bratato.api.models.response.LayoutType;
import se.bratato.api.models.response.Serp;
import se.bratato.api.models.response.SerpType;
import se.bratato.api.models.response.SortOption;
import se.bratato.api.models.response.SortOrder;
import se.bratato.api.models.response.SubShopSerp;
import se.bratato.api.models.response.TreeFilter;
import se.bratato.widget.BetterCheckedTextView;
import se.bratato.widget.multiview.MultiView;

/**
 * Fields hold the screen's views and its working state. adType is the type used for requests and
 * written into the result, while selectedAdType is only the type to pre-select when the ad type
 * pickers are shown.
 */
public class SearchFiltersActivity extends BaseActivity {

    private RadioGroup adTypeRadioGroup;
    private MultiView adTypeMultiView;
    private LinearLayout filtersContainer;
    private View filterContainerView;
    private View radioContainer;
    private RadioButton leftAdTypeRadio;
    private RadioButton rightAdTypeRadio;
    private MultiView galleryTypeMultiView;
    private View galleryTitleView;
    private BetterCheckedTextView urgentCheckBox;
    private BetterCheckedTextView featuredCheckBox;
    private BetterCheckedTextView dsdCheckBox;
    private View applyButton;
    private View progressView;
    /**
     * Holds the state the screen was opened with. submitResult compares the new state against it,
     * and reloadSerp compares adType with its filters ad type to decide whether the saved filter
     * definitions can be reused.
     */
    private SearchFilterState searchState;
    private MultiView sortByMultiView;
    /**
     * 0 means no category; submitResult writes 0 as a null category id.
     */
    private int categoryId;
    /**
     * Each subject is subscribed in onCreate to a handler that rebuilds filters, loads the
     * sub-shop listing or toggles the ad type pickers.
     */
    private PublishSubject<List<Filter>> filtersSubject;
    private PublishSubject<Boolean> subShopVisibilitySubject;
    private PublishSubject<Boolean> nonSubShopSubject;
    /**
     * The pending listing requests. clearFilterViews disposes them before new views are built, and
     * onDestroy disposes them.
     */
    private Disposable serpSubscription;
    private Disposable subShopSubscription;
    /**
     * Holds one request per tree filter view. It is cleared, not disposed, on each rebuild so it
     * can take new requests afterwards.
     */
    private final CompositeDisposable treeFilterSubscriptions = new CompositeDisposable();
    private View dsdFilterText;
    /**
     * Sort options from the latest listing or from the search state, passed unchanged into the
     * result state.
     */
    private List<SortOption> sortOptions;
    private MultiView sellerTypeMultiView;
    private AdType adType;  //Saves information on what AdType is selected for submitting results to Filter.
    private List<FilterView> filterViews = Collections.emptyList();
    private List<Filter> initialFilters;    //List of Filters from search state.

    /**
     * Filter values restored from the search state. Only the first buildFilterViews call passes
     * them to the factory, because that call sets this field to null.
     */
    @Nullable private List<se.bratato.api.models.request.Filter> requestFilters;
    @Nullable private List<AdType> adTypes = Collections.emptyList();
    @Nullable private List<Filter> currentFilters;    //List of Filters from serp or subShop Call
    @Nullable private AdType selectedAdType;

    /**
     * While true, radio group changes are ignored. showAdTypes(false) sets it before clearCheck,
     * and showing the two-radio picker resets it.
     */
    private boolean adTypeSelectionLocked;
    public SearchFiltersActivity() {

    }

    /**
     * Serializes the state under the "extras" key; onCreate reads the same key back, and
     * submitResult uses it for the result intent.
     */
    public static Intent createIntent(Context applicationContext, SearchFilterState filters) {
        Intent intent = new Intent(applicationContext, SearchFiltersActivity.class);
        intent.putExtra("extras", JsonMapper.toJson(filters));
        return intent;
    }

    /**
     * Layers the style for the category's type over the base theme, forcing its attributes. A call
     * made before onCreate has set categoryId resolves the style for category 0.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        int categoryStyleId = CategoryChecks.getThemeStyle(CategoryChecks.getCategoryType(categoryId));
        theme.applyStyle(categoryStyleId, true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The category comes from the state before super.onCreate runs, so theme lookups that
        // happen during creation already see it. A state without a category uses 0.
        this.searchState = JsonMapper.fromJson(getIntent().getStringExtra("extras"), SearchFilterState.class);
        boolean shouldRestoreCategory = searchState.hasCategoryId();
        categoryId = shouldRestoreCategory ? searchState.getCategoryId() : 0;

        super.onCreate(savedInstanceState);

        // Subjects are created and subscribed before anything emits into them, because a
        // PublishSubject delivers only to current subscribers and earlier emissions would be lost.
        this.filtersSubject = PublishSubject.create();
        this.subShopVisibilitySubject = PublishSubject.create();
        this.nonSubShopSubject = PublishSubject.create();

        filtersSubject.subscribe(this::onFiltersChanged, new ErrorHandler());
        subShopVisibilitySubject.subscribe(this::onSubShopFlagChanged, new ErrorHandler());
        nonSubShopSubject.subscribe(this::onAdTypeFlagChanged, new ErrorHandler());

        com.bugsnag.android.Bugsnag.setContext("SearchFilters");

        setContentView(R.layout.activity_search_filter);
        findViewById(R.id.filter_activity_close).setOnClickListener(this::onClose);

        filtersContainer = findViewById(R.id.category_filter_filters);
        urgentCheckBox = findViewById(R.id.chkUrgentFilter);
        featuredCheckBox = findViewById(R.id.chkFeaturedFilter);
        dsdCheckBox = findViewById(R.id.chkDsdFilter);
        dsdFilterText = findViewById(R.id.dsdFilterText);
        // Stays hidden until an ad type choice or a sub-shop load shows it.
        ViewUtils.setVisible(filtersContainer, false);

        applyButton = findViewById(R.id.category_filter_apply);
        applyButton.setOnClickListener(this::applyAndClose);
        findViewById(R.id.clear_filter)
                .setOnClickListener(this::clearFilters);

        radioContainer = findViewById(R.id.category_filter_filter_radio_container);
        radioContainer.setVisibility(View.GONE);
        leftAdTypeRadio = radioContainer.findViewById(R.id.category_filter_ad_type_left);
        rightAdTypeRadio = radioContainer.findViewById(R.id.category_filter_ad_type_right);
        adTypeRadioGroup = radioContainer.findViewById(R.id.category_filter_ad_type_radio_group);

        // An ad type in the state wins. Otherwise a non-zero category supplies its default ad
        // type. Otherwise selectedAdType stays null and the pickers fall back to their first
        // entry.
        if(searchState.hasAdType()){
            selectedAdType = searchState.getAdType();
        }else if(searchState.hasCategoryId() && searchState.getCategoryId() != 0){
            selectedAdType = CategoryRepository.INSTANCE.getCategory(searchState.getCategoryId()).getDefaultAdType();
        }

        adTypeRadioGroup.setOnCheckedChangeListener(this::onAdTypeChecked);

        filterContainerView = findViewById(R.id.category_filter_filter_multiview_container);
        filterContainerView.setVisibility(View.GONE);
        adTypeMultiView = filterContainerView.findViewById(R.id.category_filter_ad_type);
        adTypeMultiView.setRequiredSelection(true);
        // A new selection disables Apply until the reloaded filters are built; buildFilterViews
        // re-enables it through clearFilterViews(false).
        adTypeMultiView.setOnSelectionChangedListener(new MultiView.SelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                applyButton.setEnabled(false);
                adType = AdType.getAdType(adTypeMultiView.getSelectedKey());
                reloadSerp();
            }
        });

        progressView = findViewById(R.id.category_filter_progress);
        progressView.setVisibility(View.GONE);

        // Stays null when the state has no saved filter values, so the factory builds empty views.
        if(StringUtils.isNotEmpty(searchState.getRequestFilters())){
            requestFilters = Arrays.asList(JsonMapper.fromJson(
                    searchState.getRequestFilters(), se.bratato.api.models.request.Filter[].class
            ));
        }
        // Kept as a list of its own so reloadSerp and resetFilters can rebuild from the saved
        // definitions without a request.
        if(StringUtils.isNotEmpty(searchState.getFilterDefinitions())){
            initialFilters = new ArrayList<>(Arrays.asList(JsonMapper.fromJson(
                    searchState.getFilterDefinitions(), Filter[].class
            )));
        }

        sellerTypeMultiView = findViewById(R.id.search_filter_seller_type);
        sellerTypeMultiView.setRequiredSelection(true);
        // Items are added in enum order so that an item's index equals its ordinal, which
        // selectSellerType and resetFilters pass to setSelected.
        for (SellerType sellerType : SellerType.values()) {
            sellerTypeMultiView.addItem(sellerType.name(), getString(sellerType.getLabelResourceId()));
        }
        selectSellerType(searchState);

        galleryTitleView = findViewById(R.id.search_filter_gallery_view_title);
        galleryTypeMultiView = findViewById(R.id.search_filter_gallery_view_type);
        galleryTypeMultiView.setRequiredSelection(true);
        // Both listeners only send tracking events; the chosen values are read in submitResult.
        galleryTypeMultiView.setOnSelectionChangedListener(SearchFiltersActivity::trackLayoutSelect);

        sortByMultiView = findViewById(R.id.search_filter_sort_by);
        sortByMultiView.setRequiredSelection(true);
        sortByMultiView.setOnSelectionChangedListener(SearchFiltersActivity::trackSortSelect);
        sortOptions = searchState.getSortOptions();
        // The state's sort and order map back to one GetSortOption; when none matches,
        // setupSortOptions selects DATE_DESC.
        setupSortOptions(sortOptionsFor(sortOptions), GetSortOption.getGetSortOption(searchState.getSortOption(), searchState.getSortOrder()));

        // A category with filters whose serp type is SUB_SHOP loads the sub-shop listing, which
        // also hides DSD. Any other category, including none, goes through nonSubShopSubject, and
        // its DSD state is restored.
        Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);
        boolean isNonSubShopCategory = category != null && category.hasFilters();

        setupLayoutTypes(category);

        if(isNonSubShopCategory && category.getSerpType() == SerpType.SUB_SHOP){
            handleSubShopLoad(category);
        }else{
            updateNonSubShopState(category);
            restoreDsd();
        }
        urgentCheckBox.setChecked(searchState.isUrgent());
        featuredCheckBox.setChecked(searchState.isFeatured());
        tintApplyButton(categoryId);
    }

    /**
     * Emits only for categories that are not sub-shops: true shows the ad type pickers for a
     * category with filters, while false, such as for a missing category, hides them and clears
     * the filter views.
     */
    private void updateNonSubShopState(Category2 category) {
        boolean isNonSubshopCategory = category != null && category.hasFilters();
        if(isNonSubshopCategory && category.getSerpType() == SerpType.SUB_SHOP) {
            // sub shop categories are handled by handleSubShopLoad
            return;
        }
        nonSubShopSubject.onNext(isNonSubshopCategory);
    }

    private void restoreDsd() {
        // getDsd is nullable, and null counts as unchecked.
        dsdCheckBox.setChecked(searchState.getDsd() != null && searchState.getDsd());
    }

    /**
     * Only a sub-shop category with filters gets through, and in that case hasFilters is true, so
     * toggleSubShop always starts the sub-shop load.
     */
    private void handleSubShopLoad(Category2 category) {
        boolean isSubShopCategory;
        if(category != null && category.hasFilters() && category.getSerpType() == SerpType.SUB_SHOP){
            isSubShopCategory = true;
        }else{
            isSubShopCategory = false;
        }
        if(isSubShopCategory) {
            // it's a subshop category, so toggle subshop stuff
            toggleSubShop(category.hasFilters());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serpSubscription != null) {
            serpSubscription.dispose();
        }
        if (subShopSubscription != null) {
            subShopSubscription.dispose();
        }
        // dispose, unlike the clear used during rebuilds, also disposes any request added
        // afterwards.
        treeFilterSubscriptions.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("SearchFilters");
        EventTracker.trackScreen("SearchFilters");
        TrackingEvents.trackScreen("SearchFilters");
    }

    /**
     * Rebuilds the sort items from scratch. Without a default, it selects DATE_DESC by key.
     */
    private void setupSortOptions(List<GetSortOption> options, @Nullable GetSortOption def) {
        sortByMultiView.clearItems();
        for (GetSortOption option : options) {
            sortByMultiView.addItem(option.getName(), getString(option.getLabelResourceId()));
        }
        String selectedName = def != null ? def.getName() : GetSortOption.DATE_DESC.getName();
        sortByMultiView.setSelectedFromKey(selectedName);
    }

    /**
     * Without server options, DATE_DESC is the only option. Otherwise each server option adds
     * every GetSortOption entry mapping to it, in server order and then enum order, so one option
     * can yield several entries. An empty list yields no entries.
     */
    private List<GetSortOption> sortOptionsFor(List<SortOption> sortOptions) {
        List<GetSortOption> results = new ArrayList<>();
        if (sortOptions == null) {
            results.add(GetSortOption.DATE_DESC);
            return results;
        }
        for (SortOption option : sortOptions) {
            for (GetSortOption getSortOption : GetSortOption.values()) {
                if (getSortOption.getSortOption().equals(option)) {
                    results.add(getSortOption);
                }
            }
        }
        return results;
    }

    /**
     * Builds one view per filter, each preceded by a separator. Restored values seed only this
     * first build. Tree filters then request data limited by their own value, and the response's
     * matching tree filter is handed back to the view.
     */
    private void buildFilterViews(List<Filter> filters) {
        // Removes the old views, drops pending requests, hides the progress view and enables
        // Apply.
        clearFilterViews(false);

        if(!CollectionUtils.isEmpty(filters)) {
            // Every filter gets the current category id before the factory builds its view.
            for (Filter filter : filters) {
                filter.setCategoryId(categoryId);
            }
        }

        this.filterViews = FilterViewFactory.create(this, filters, requestFilters);
        for (final FilterView filterView : filterViews) {
            final View separator = getLayoutInflater().inflate(R.layout.view_separator, filtersContainer, false);
            filtersContainer.addView(separator);

            View filterLayoutView = filterView.getView();
            filtersContainer.addView(filterLayoutView);
            if(filterView instanceof TreeFilterView) {
                Query query = new Query();
                //Make call for data to be used by current tree filter to show the constrained available options.
                List<se.bratato.api.models.request.Filter> filtersFromFilterView = new ArrayList<>();
                // The query carries only this tree filter's own value, so the response describes
                // the options left under that choice.
                filtersFromFilterView.add(((TreeFilterView) filterView).getRequestFilter()); //Get filter for initial request of Serp or SubShop.
                query.setCategory(categoryId);
                query.setType(adType);
                query.setFilters(JsonMapper.toJson(filtersFromFilterView));
                // The endpoint follows the category's serp type, matching how the listing itself
                // was loaded.
                if(CategoryRepository.INSTANCE.getCategory(categoryId).getSerpType() == SerpType.SUB_SHOP) {
                    treeFilterSubscriptions.add(ApiWrapper.getSubShopSerp(query.asHttpQuery()).subscribe(subShop -> {
                        applyTreeFilterFromSubShop(filterView, subShop);
                    },new ErrorHandler()));
                } else{
                    treeFilterSubscriptions.add(ApiWrapper.getSerp(query.asHttpQuery()).subscribe(serp -> {
                        applyTreeFilterFromSerp(filterView, serp);
                    },new ErrorHandler()));
                }
            }
        }
        tintApplyButton(categoryId);
        // Later rebuilds, such as after an ad type change or a reset, start with empty values.
        requestFilters = null;
        serpSubscription = subShopSubscription = null;
    }

    /**
     * Also replaces currentFilters with the response's filters, so submitResult writes whichever
     * listing answered last. Only a filter of type "tree" whose key equals the view's key is
     * applied.
     */
    private void applyTreeFilterFromSubShop(FilterView filterView, GetSubShopSerp subShopSerp) {
        currentFilters = subShopSerp.getSerp().getFilters();
        for (se.bratato.api.models.response.Filter filter : currentFilters) {
            if (filter.getType().equals("tree") && filter.getKey().equals(filterView.getKey())) {
                ((TreeFilterView) filterView).setTreeFilter((TreeFilter) filter);
            }
        }
    }

    /**
     * Same as applyTreeFilterFromSubShop, but for a regular listing response.
     */
    private void applyTreeFilterFromSerp(FilterView filterView, GetSerp serp) {
        currentFilters = serp.getSerp().getFilters();
        for (se.bratato.api.models.response.Filter filter : currentFilters) {
            if (filter.getType().equals("tree") && filter.getKey().equals(filterView.getKey())) {
                ((TreeFilterView) filterView).setTreeFilter((TreeFilter) filter);
            }
        }
    }

    /**
     * loading=true shows the progress view and disables Apply while a request runs; false hides it
     * and enables Apply again.
     */
    private void clearFilterViews(boolean loading) {
        filterViews.clear();
        if (serpSubscription != null) {
            serpSubscription.dispose();
        }

        if (subShopSubscription != null) {
            subShopSubscription.dispose();
        }
        // clear keeps the composite usable for the tree requests of the next build.
        treeFilterSubscriptions.clear();
        filtersContainer.removeAllViews();

        if(loading) {
            progressView.setVisibility(View.VISIBLE);
            applyButton.setEnabled(false);
        }else{
            progressView.setVisibility(View.GONE);
            applyButton.setEnabled(true);
        }
    }

    /** APPLY/CLOSE */

    private void clearFilters(View view) {
        EventTracker.trackEvent("SearchFilters", "Clear", "", SessionManager.INSTANCE.getAccountId());
        // Resets the controls but keeps the screen open; nothing is returned until Apply.
        resetFilters();
    }

    /**
     * submitResult sets the result before finish so the caller receives it.
     */
    private void applyAndClose(View view) {
        JsonObject map = new JsonObject();
        map.addProperty("Sort value", sortByMultiView.getSelectedValue());
        map.addProperty("Type of Poster value", sellerTypeMultiView.getSelectedValue());
        map.addProperty("DSD value", dsdCheckBox.isChecked() ? "Yes" : "No");
        map.addProperty("Urgent Value", urgentCheckBox.isChecked() ? "Yes" : "No");
        EventTracker.trackEvent("SearchFilters",  "Apply", map.toString(), SessionManager.INSTANCE.getAccountId());
        submitResult();
        finish();
    }

    /**
     * Builds a new SearchFilterState from the controls. It returns it with RESULT_OK only when it
     * differs from the opening state; an unchanged state gives RESULT_CANCELED with no data. It
     * also saves the chosen layout for the category.
     */
    private void submitResult() {
        Integer categoryId = this.categoryId != 0 ? this.categoryId : null;
        List<Object> requestFilters = new ArrayList<>();
        for (FilterView filterView : filterViews) {
            // Views without a value are left out, so an all-empty form gives a null filter JSON.
            if(filterView.getValue() != null) {
                requestFilters.add(filterView.getValue());
            }
        }

        List<SortOption> sortOptions = this.sortOptions;
        // The selected key maps back to one GetSortOption, which supplies both the sort field and
        // its order.
        SortOption sortBy = GetSortOption.getGetSortOption(sortByMultiView.getSelectedKey()).getSortOption();
        SortOrder sortOrder = GetSortOption.getGetSortOption(sortByMultiView.getSelectedKey()).getOrder();
        // With no layout items shown, the result falls back to CLASSIC.
        LayoutType layoutType = galleryTypeMultiView.getCount() >= 1 ? LayoutType.valueOf(galleryTypeMultiView.getSelectedKey().toUpperCase()) : LayoutType.CLASSIC;
        // Tri-state: true for members, false for non-members and null otherwise.
        Boolean fromMember = sellerMemberFlag();
        boolean isAuthorizedDealer = sellerTypeMultiView.getSelectedKey().equals(SellerType.AUTHORIZED_DEALER.name());
        boolean isFeatured = featuredCheckBox.isChecked();
        AdType adType = this.adType;
        String json = requestFilters.isEmpty() ? null : JsonMapper.toJson(requestFilters.toArray());
        // The filter definitions are saved with the result so a later opening can rebuild views
        // without a request.
        String filterJson = (currentFilters == null || currentFilters.isEmpty()) ? null : JsonMapper.toJson(currentFilters.toArray());
        // The same ad type is written as the filters ad type, which reloadSerp later compares
        // against to reuse the saved definitions.
        AdType adTypeFiltered = this.adType;
        boolean isUrgent = urgentCheckBox.isChecked();

        CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
        // Stays null for sub-shop categories, where the DSD checkbox is hidden.
        Boolean isDsdChecked = null;
        if(!(categoryRepository.getCategory(this.categoryId) != null && categoryRepository.getCategory(this.categoryId).getSerpType() == SerpType.SUB_SHOP)) {
            isDsdChecked = dsdCheckBox.isChecked();
        }

        SearchFilterState filters = new SearchFilterState(
                sortOptions, sortBy, sortOrder, layoutType, fromMember, isAuthorizedDealer, isFeatured,
                categoryId, adType, json, filterJson, adTypeFiltered, isUrgent, isDsdChecked);

        if (!searchState.equals(filters)) {
            Intent intentData = new Intent();
            intentData.putExtra("extras", JsonMapper.toJson(filters));
            setResult(Activity.RESULT_OK, intentData);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        JSONObject property = new JSONObject();
        try {
            property.put("Account ID", SessionManager.INSTANCE.isLoggedIn() ? SessionManager.INSTANCE.getAccountId() : "null");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The layout is stored per category id string, and only when it differs from the stored
        // one.
        if (galleryTypeMultiView.getCount() >= 1 && !galleryTypeMultiView.getSelectedKey().equals(LayoutPreferences.INSTANCE.getLayout(Integer.toString(this.categoryId)))) {
            LayoutPreferences.INSTANCE.setLayout(Integer.toString(this.categoryId), galleryTypeMultiView.getSelectedKey());
        }

        EventTracker.trackEvent("SearchFilters", "ApplyFilter", sellerTypeMultiView.getSelectedValue(), property.toString());
        Analytics.trackEvent("SearchFilters", "ApplyFilter", sellerTypeMultiView.getSelectedValue());
    }

    /**
     * Example: MEMBER returns true and NON_MEMBER false; ALL and AUTHORIZED_DEALER return null.
     * The dealer choice travels in its own flag.
     */
    private Boolean sellerMemberFlag() {
        if (sellerTypeMultiView.getSelectedKey().equals(SellerType.MEMBER.name())) {
            return true;
        } else if (sellerTypeMultiView.getSelectedKey().equals(SellerType.NON_MEMBER.name())) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * Resets the controls to their defaults and clears selectedAdType so the pickers fall back to
     * their first entry. If saved definitions exist it rebuilds the filter views from them; since
     * restored values are only used on the first build, those views start empty. Finally it
     * re-runs the category routing from onCreate.
     */
    private void resetFilters() {
        sortByMultiView.setSelectedFromKey(GetSortOption.DATE_DESC.getName());
        sellerTypeMultiView.setSelected(SellerType.ALL.ordinal());
        Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);
        setupLayoutTypes(category);
        selectedAdType = null;
        urgentCheckBox.setChecked(false);
        featuredCheckBox.setChecked(false);
        dsdCheckBox.setChecked(false);
        List<Filter> initialFiltersCopy = initialFilters;
        if(initialFiltersCopy != null){
            filtersSubject.onNext(initialFiltersCopy);
        }
        boolean isNonSubShopCategory = category != null && category.hasFilters();
        if(isNonSubShopCategory && category.getSerpType() == SerpType.SUB_SHOP){
            subShopVisibilitySubject.onNext(true);
        }else{
            nonSubShopSubject.onNext(isNonSubShopCategory);
        }
    }

    /**
     * Finishes without setting a result, so the caller gets the Activity default, RESULT_CANCELED.
     */
    private void onClose(View view) {
        JsonObject map = new JsonObject();
        map.addProperty("Sort value", sortByMultiView.getSelectedValue());
        map.addProperty("Type of Poster value", sellerTypeMultiView.getSelectedValue());
        map.addProperty("DSD value", dsdCheckBox.isChecked() ? "Yes" : "No");
        map.addProperty("Urgent Value", urgentCheckBox.isChecked() ? "Yes" : "No");
        EventTracker.trackEvent("SearchFilters", "Close", map.toString(), SessionManager.INSTANCE.getAccountId());
        finish();
    }

    /**
     * true shows pickers sized to the category's ad types. With one type it loads that type
     * directly. With two it uses the radio pair, and checking a radio fires onAdTypeChecked, which
     * loads. With more it fills the multi view. With none it shows nothing. false hides all
     * pickers and filter views.
     */
    private void showAdTypes(boolean show) {
        if (show) {
            Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);
            int parentId = category.getId();
            adTypes = category.getAdTypes();
            if(adTypes.size()==1){
                applyButton.setEnabled(false);
                adType = adTypes.get(0);
                reloadSerp();
                ViewUtils.setVisible(filtersContainer, true);
            }
            else if (adTypes.size() == 2) {
                adTypeSelectionLocked = false;
                radioContainer.setVisibility(View.VISIBLE);
                ViewUtils.setVisible(filtersContainer, true);
                leftAdTypeRadio.setText(getString(AdTypeLabels.getLabelResourceId(adTypes.get(0), parentId)));
                rightAdTypeRadio.setText(getString(AdTypeLabels.getLabelResourceId(adTypes.get(1), parentId)));

                // Example: types [A, B] with selectedAdType B checks the right radio, and
                // onAdTypeChecked sets adType to B.
                if (selectedAdType != null) {
                    if (selectedAdType == adTypes.get(0)) {
                        leftAdTypeRadio.setChecked(true);
                    } else {
                        rightAdTypeRadio.setChecked(true);
                    }
                } else {
                    leftAdTypeRadio.setChecked(true);
                }

            } else if (adTypes.size() > 2) {
                filterContainerView.setVisibility(View.VISIBLE);
                ViewUtils.setVisible(filtersContainer, true);
                // Stays 0, the first type, when selectedAdType is null or not among the category's
                // types.
                int selectedIndex = 0;
                adTypeMultiView.clearItems();
                for (int i = 0; i < adTypes.size(); i++) {
                    AdType type = adTypes.get(i);
                    adTypeMultiView.addItem(type.getKey(), getString(AdTypeLabels.getLabelResourceId(type, parentId)));
                    if (selectedAdType != null && type == selectedAdType) {
                        selectedIndex = i;
                    }
                }
                adTypeMultiView.setSelected(selectedIndex);
            }
        } else {
            clearFilterViews(false);
            // Locked before clearCheck so the change callback it triggers does not start a reload.
            adTypeSelectionLocked = true;
            adTypeRadioGroup.clearCheck();
            adTypeMultiView.clearItems();
            filterContainerView.setVisibility(View.GONE);
            radioContainer.setVisibility(View.GONE);
            ViewUtils.setVisible(filtersContainer, false);
            selectedAdType = null;
        }
    }

    /**
     * Maps the left radio to index 0 and the right to index 1 of adTypes. Any other id, such as
     * the -1 passed after clearCheck, is ignored.
     */
    private void onAdTypeChecked(RadioGroup group, int checkedId) {
        if(adTypeSelectionLocked){
            return;
        }
        if (checkedId == R.id.category_filter_ad_type_left || checkedId == R.id.category_filter_ad_type_right) {
            applyButton.setEnabled(false);
            adType = adTypes.get(checkedId == R.id.category_filter_ad_type_left ? 0 : 1);
            reloadSerp();
        }
    }

    /**
     * If saved definitions exist and adType matches the state's filters ad type, the sort options,
     * layouts and filters are restored from the state without a request. Otherwise the views are
     * cleared into loading mode and the listing for the category and type is fetched.
     */
    private void reloadSerp() {
        List<Filter> initialFiltersCopy = initialFilters;
        if ( initialFiltersCopy != null && adType != null && adType.equals(searchState.getFiltersAdType())) {
            sortOptions = searchState.getSortOptions();
            setupSortOptions(sortOptionsFor(sortOptions), GetSortOption.getGetSortOption(searchState.getSortOption(), searchState.getSortOrder()));
            Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);
            setupLayoutTypes(category);
            currentFilters = initialFiltersCopy;
            filtersSubject.onNext(currentFilters);
        } else {
            clearFilterViews(true);
            Query query = new Query();
            query.setCategory(categoryId);
            query.setType(adType == null ? null : adType);
            // onSerpLoaded updates sort and layout controls and returns the filters, which
            // filtersConsumer passes to buildFilterViews.
            serpSubscription = ApiWrapper.getSerp(query.asHttpQuery()).map(serp -> {
                return onSerpLoaded(serp);
            }).subscribe(filtersConsumer, new ErrorHandler());

            tintApplyButton(query.getCategory());
        }
    }

    private void loadSubShopSerp() {
        // The sub-shop listing is requested for the category alone, with no ad type.
        Query query = new Query().setCategory(categoryId).setType(null);
        subShopSubscription = ApiWrapper.
                getSubShopSerp(query.asHttpQuery()).
                map(subShopSerp -> {
                    return onSubShopSerpLoaded(subShopSerp);
                }).subscribe(filtersConsumer, new ErrorHandler());
    }

    /**
     * Takes sort options and the current sort from the response. A missing filter list becomes an
     * empty list, so the views are still rebuilt, just empty.
     */
    private List<Filter> onSerpLoaded(GetSerp serpLoaded) {
        Serp serp = serpLoaded.getSerp();
        this.sortOptions = serp.getSortOptions();
        setupSortOptions(sortOptionsFor(sortOptions), GetSortOption.getGetSortOption(serp.getSortOption(), serp.getSortOrder()));
        setupLayoutTypes(CategoryRepository.INSTANCE.getCategory(categoryId));
        this.currentFilters = serpLoaded.getSerp().getFilters() == null ? Collections.emptyList() : serpLoaded.getSerp().getFilters();
        return this.currentFilters;
    }

    /**
     * Unlike onSerpLoaded, a missing filter list stays null, and onFiltersLoaded then skips the
     * rebuild.
     */
    private List<Filter> onSubShopSerpLoaded(GetSubShopSerp subShopSerpLoaded) {
        SubShopSerp serp = subShopSerpLoaded.getSerp();
        this.sortOptions = serp.getSortOptions();
        setupSortOptions(sortOptionsFor(sortOptions), GetSortOption.getGetSortOption(serp.getSortOption(), serp.getSortOrder()));
        setupLayoutTypes(CategoryRepository.INSTANCE.getCategory(categoryId));
        this.currentFilters = subShopSerpLoaded.getSerp().getFilters();
        return this.currentFilters;
    }

    /**
     * Layout choices are shown only for a category with at least one layout, when the locale
     * allows gallery layouts, and when adType is neither TO_RENT nor TO_BUY. The stored
     * per-category layout is preferred over the category default.
     */
    private void setupLayoutTypes(Category2 category){
        galleryTypeMultiView.clearItems();
        boolean shouldShowLayout = category != null && category.getLayouts().size() >= 1 && !AppLocale.INSTANCE.isGalleryLayoutDisabled() && (adType != AdType.TO_RENT && adType != AdType.TO_BUY);

        if (shouldShowLayout) {
            for (String layout : category.getLayouts()) {
                LayoutType layoutType = LayoutType.valueOf(layout.toUpperCase());
                galleryTypeMultiView.addItem(layoutType.getKey(), getString(layoutType.getLabelResourceId()));
            }
            String savedLayout = LayoutPreferences.INSTANCE.getLayout(Integer.toString(category.getId()));
            LayoutType defaultLayout = savedLayout != null ? LayoutType.valueOf(savedLayout.toUpperCase()) : LayoutType.valueOf(category.getDefaultLayout().toUpperCase());
            galleryTypeMultiView.setSelectedFromKey(defaultLayout.getKey());
            ViewUtils.setVisibility(View.VISIBLE, galleryTypeMultiView, galleryTitleView);
        } else {
            ViewUtils.setVisibility(View.GONE, galleryTypeMultiView, galleryTitleView);
        }
    }

    private void onFiltersChanged(List<Filter> filters) {
        buildFilterViews(filters);
    }

    private void onSubShopFlagChanged(Boolean isSubShop) {
        toggleSubShop(isSubShop);
    }

    private void onAdTypeFlagChanged(Boolean isNonSubShopCategory) {
        showAdTypes(isNonSubShopCategory);
    }

    /**
     * Initialized with the instance, before onCreate, so the requests started in reloadSerp and
     * loadSubShopSerp can already use it.
     */
    private final Consumer<List<Filter>> filtersConsumer = this::onFiltersLoaded;

    private void onFiltersLoaded(List<Filter> filters) {
        if (filters != null) {
            buildFilterViews(filters);
        }
    }

    private static void trackLayoutSelect() {
        Analytics.trackEvent("SearchFilters", "LayoutSelect");
        EventTracker.trackEvent("SearchFilters", "LayoutSelect");
    }

    private static void trackSortSelect() {
        Analytics.trackEvent("SearchFilters", "Sort");
        EventTracker.trackEvent("SearchFilters", "Sort");
    }

    /**
     * true loads the sub-shop listing, shows the filters and hides DSD. false clears the views and
     * forgets the chosen ad type.
     */
    private void toggleSubShop(boolean isSubShop) {
        if (isSubShop) {
            loadSubShopSerp();
            ViewUtils.setVisible(filtersContainer, true);
            ViewUtils.setVisibility(View.GONE, dsdCheckBox, dsdFilterText);
        } else {
            clearFilterViews(false);
            ViewUtils.setVisible(filtersContainer, false);
            selectedAdType = null;
        }
    }

    /**
     * The checks run in order: dealer first, then a false member flag gives NON_MEMBER, a true one
     * MEMBER, and a null one ALL; this is the reverse of sellerMemberFlag and the dealer flag in
     * submitResult.
     */
    private void selectSellerType(SearchFilterState filters) {
        if (filters.isAuthorizedDealer()) {
            sellerTypeMultiView.setSelected(SellerType.AUTHORIZED_DEALER.ordinal());
        } else if (filters.getMember() != null && !filters.getMember()) {
            sellerTypeMultiView.setSelected(SellerType.NON_MEMBER.ordinal());
        } else if (filters.getMember() != null) {
            sellerTypeMultiView.setSelected(SellerType.MEMBER.ordinal());
        } else {
            sellerTypeMultiView.setSelected(SellerType.ALL.ordinal());
        }
    }

    /**
     * Only jobs categories get the blue background; other categories keep the theme's styling.
     */
    private void tintApplyButton(Integer categoryId) {
        if (CategoryChecks.isJobs(categoryId)) {
            applyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
        }
    }
}
