/*
 * Lets a user choose where a new ad goes before posting. It shows a grid of popular categories
 * loaded through a view model, plus fixed tiles for general, property, other, to-rent and to-buy
 * ads. A tap either shows a dialog fragment, opens the category picker screen, or goes straight to
 * the location or edit screen. Picker results come back through categoryPickerLauncher, which
 * looks up the chosen id in CategoryRepository and routes on ad type and leaf status. The shared
 * fields selectedCategoryId and mSelectedAdTypeKey must be set before openLocation runs, and a
 * RESULT_OK from the location screen finishes this activity.
 */
package se.bratato.mvvm.view.activity

import decoration.GridSpacingItemDecoration
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.drarato.R
import databinding.ActivityPostAdCategoryBinding
import analytics.AnalyticsClient
import analytics.AnalyticsDevice
import tracking.EventTracker
import tracking.TrackingEvents
import extensions.hide
import extensions.show
import kotlinx.coroutines.launch
import category.Category2
import category.CategoryRepository
import adapter.PopularCategoryAdapter
import session.SessionManager
import se.bratato.BratatoApplication
import se.bratato.activity.BaseActivity
import se.bratato.activity.postedit.PostEditAdActivity
import se.bratato.api.models.AdType
import viewmodel.PostAdCategoryViewModel
import factory.PostAdCategoryViewModelFactory
import fragment.PostAdGeneralFragment
import fragment.PostAdPropertyFragment

class PostAdCategoryActivity : BaseActivity() {

    private lateinit var mViewModel: PostAdCategoryViewModel
    private lateinit var mPopularCategoryAdapter: PopularCategoryAdapter
    private lateinit var mBinding: ActivityPostAdCategoryBinding
    /**
     * Set by a leaf tap in the grid or by a picker result, and read by openLocation when it builds
     * the location intent.
     */
    private var selectedCategoryId: Int? = null
    /**
     * The adapter gets this list by reference, so the observer refills it in place instead of
     * replacing it.
     */
    private val categories = mutableListOf<Category2>()

    /**
     * Starts as the for-sale key. It is set to null only when the top-level property category is
     * tapped, and a null key sends the picker result to the edit screen rather than to
     * openLocation.
     */
    private var mSelectedAdTypeKey: String? = AdType.FOR_SALE.key
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPostAdCategoryBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        setTitle(R.string.intro_post_ad)

        mBinding.toolbarInclude.toolbar.setTitleTextAppearance(this, R.style.toolbar_title_medium)

        val viewModelFactory = PostAdCategoryViewModelFactory()
        mViewModel = ViewModelProvider(this, viewModelFactory)[PostAdCategoryViewModel::class.java]

        // Must run before observeCategories, because the observer uses the lateinit adapter that
        // this call creates.
        setupRecyclerView()
        mBinding.welcomeText.text =
            "${getString(R.string.welcome)} ${SessionManager.INSTANCE.profile?.name}!"

        mBinding.propertyToggle.setOnClickListener {
            // The visibility of propertyToRent serves as the expanded state. Both rows hide and
            // show together, and the arrow points down while they are collapsed.
            if (mBinding.propertyToRent.visibility == View.VISIBLE) {
                mBinding.propertyToRent.hide()
                mBinding.somethingToBuy.hide()
                mBinding.propertyToggle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_arrow_down_light_grey,
                    0
                )
            } else {
                mBinding.propertyToRent.show()
                mBinding.somethingToBuy.show()

                mBinding.propertyToggle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_arrow_up_light_grey,
                    0
                )
            }
        }

        mBinding.categoryOne.setOnClickListener {
            showDialogFragment(PostAdGeneralFragment.newInstance())
        }
        mBinding.categoryTwo.setOnClickListener {
            showDialogFragment(PostAdPropertyFragment())
        }
        // Each of these three tiles logs its own label, then records its ad type and opens the
        // picker filtered to that type.
        mBinding.categoryThree.setOnClickListener {
            EventTracker.trackEvent(
                "PostAdV2Category",
                "Category",
                "Others", SessionManager.INSTANCE.accountId
            )
            openCategoryPickerForAdType(AdType.FOR_SALE.key)
        }
        mBinding.propertyToRent.setOnClickListener {
            EventTracker.trackEvent(
                "PostAdV2Category",
                "Category",
                "ToRent", SessionManager.INSTANCE.accountId
            )
            openCategoryPickerForAdType(AdType.TO_RENT.key)
        }
        mBinding.somethingToBuy.setOnClickListener {
            EventTracker.trackEvent(
                "PostAdV2Category",
                "Category",
                "ToBuy", SessionManager.INSTANCE.accountId
            )
            openCategoryPickerForAdType(AdType.TO_BUY.key)
        }

        observeCategories()

        loadPopularCategories()

        // Reports the category page view with the device language and account id.
        val data: MutableMap<TrackingEvents.EventParam, Any>? = java.util.HashMap()
        data?.put(TrackingEvents.EventParam.LANGUAGE, AnalyticsDevice.getLanguage())
        data?.put(TrackingEvents.EventParam.USERID, SessionManager.INSTANCE.accountId)
        TrackingEvents.trackEvent(TrackingEvents.EventType.CATEGORY_SELECTION_PAGE, data)

        AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_POST_CATEGORY_SELECTION);
    }

    private fun loadPopularCategories() {
        // Any exception from the fetch is swallowed, so on failure the grid keeps whatever it
        // showed before.
        lifecycleScope.launch {
            try {
                mViewModel.fetchPopularCategories()
            } catch (e: Exception) {
                // Loading errors are ignored
            }
        }
    }

    private fun observeCategories() {
        // Null or empty emissions are skipped, so an empty result never clears a filled grid. The
        // view model's selected id reaches the adapter before the refresh, so the redraw shows it.
        mViewModel.categories.observe(this) { categories ->
            if (!categories.isNullOrEmpty()) {
                val selectedCategoryId = mViewModel.selectedCategoryId
                mPopularCategoryAdapter.setSelectedCategoryId(selectedCategoryId)
                this.categories.clear()
                this.categories.addAll(categories)
                mPopularCategoryAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupRecyclerView() {
        // Three columns, which matches the span count given to GridSpacingItemDecoration below.
        val layoutManager = GridLayoutManager(activity, 3)
        mBinding.popularCategories.layoutManager = layoutManager
        mPopularCategoryAdapter =
            PopularCategoryAdapter(categories, object : PopularCategoryAdapter.OnCategoryClickListener {
                override fun onCategoryClick(category: Category2) {
                    // A grid tap always resets the type to for-sale, which overrides any type set
                    // earlier by a tile.
                    mSelectedAdTypeKey = AdType.FOR_SALE.key
                    // A leaf subcategory goes to location, and a non-leaf subcategory opens the
                    // edit screen. A top-level category opens the picker scoped to that category
                    // id.
                    if (category.isSubCategory) {
                        if (category.isLeaf) {
                            selectedCategoryId = category.id
                            openLocation()
                            EventTracker.trackEvent(
                                "PostAdV2Category",
                                "L2Category",
                                "L2CategoryID", category.id.toString()
                            )
                        } else {
                            startActivity(
                                PostEditAdActivity.createIntentForCategoryAndType(
                                    activity, category.id, mSelectedAdTypeKey
                                )
                            )
                        }
                    } else {
                        // Example: tapping the property category clears the type, so the picker
                        // result opens the edit screen with a null type.
                        if (category.id ==
                            resources.getInteger(R.integer.category_id_property)
                        ) {
                            mSelectedAdTypeKey = null
                        }
                        openCategoryPicker(category.id)
                    }
                }
            })
        mBinding.popularCategories.adapter = mPopularCategoryAdapter

        val spacing = resources.getDimension(R.dimen.gap_8).toInt()
        mBinding.popularCategories.addItemDecoration(
            GridSpacingItemDecoration(
                3, spacing, true, 0
            )
        )
    }

    /**
     * Only RESULT_OK closes this screen. A cancelled location step returns the user here to choose
     * again.
     */
    private val locationLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * Both launchers are registered as property initializers, so registration happens during
     * construction, before the activity starts, as the Activity Result API requires.
     */
    private val categoryPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult: ActivityResult ->
        if (activityResult.resultCode == RESULT_OK) {
            val intent = activityResult.data
            // A result without the CategoryId extra gives 0.
            selectedCategoryId = intent?.getIntExtra("CategoryId", 0)
            val category = CategoryRepository.INSTANCE.getCategory(selectedCategoryId)
            // Only a for-sale leaf goes to location. For example, the to-rent key with a leaf
            // category still opens the edit screen, passing the id and the to-rent key.
            if (mSelectedAdTypeKey == AdType.FOR_SALE.key && category.isLeaf) {
                openLocation()
                EventTracker.trackEvent(
                    "PostAdV2Category",
                    "L2Category",
                    "L2CategoryID", category.id.toString()
                )
            } else {
                startActivity(
                    PostEditAdActivity.createIntentForCategoryAndType(
                        activity,
                        selectedCategoryId!!,
                        mSelectedAdTypeKey
                    )
                )
            }
        }
    }

    private fun openCategoryPicker(categoryId: Int) {
        categoryPickerLauncher.launch(
            ExpandableCategoryPickerActivity.createIntentByCategoryId(
                this, categoryId
            )
        )
    }

    /**
     * The key is stored before launch so that the result callback routes with it.
     */
    private fun openCategoryPickerForAdType(adTypeKey: String) {
        mSelectedAdTypeKey = adTypeKey
        categoryPickerLauncher.launch(
            ExpandableCategoryPickerActivity.createIntentByAdType(
                this, adTypeKey
            )
        )
    }

    /**
     * Both selectedCategoryId and mSelectedAdTypeKey must be non-null here, because both are
     * force-unwrapped.
     */
    private fun openLocation() {
        locationLauncher.launch(
            PostAdLocationActivity.createIntent(
                this, mSelectedAdTypeKey!!, selectedCategoryId!!
            )
        )
    }

    companion object {

        /**
         * JvmStatic exposes this as a static method to Java callers.
         */
        @JvmStatic
        fun intentFor(ctx: Context): Intent {
            return Intent(ctx, PostAdCategoryActivity::class.java)
        }
    }
}
