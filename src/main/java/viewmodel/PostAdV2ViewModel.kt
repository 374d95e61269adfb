/*
 * Holds one ad-posting session across the step fragments. setAdId has to come first, because adId
 * is lateinit and both the photo manager and the edit-form request read it. One of the two load
 * methods then fills form, the step count and fieldContext, with loading true during the request
 * and set back to false afterwards. Each step stores its answers through commit, keyed by field,
 * and send later posts all non-null ones with the uploaded photos. Exit, first-fragment and back
 * requests reach the screen only as LiveData it observes.
 */
package viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ea.FieldContext
import extensions.await
import f8.AdImageManager
import io.reactivex.Observable
import postad.PostAdFragmentFactory
import se.bratato.api.ApiWrapper
import se.bratato.api.error.ErrorHandler
import se.bratato.api.models.AdType
import se.bratato.api.models.request.Ad
import se.bratato.api.models.request.PostAd
import se.bratato.api.models.request.property.Property
import se.bratato.api.models.response.AdForm
import se.bratato.api.models.response.AdFormFieldContactInfoV2
import se.bratato.api.models.response.EditAdForm
import se.bratato.api.models.response.PostAdForm
import session.SessionManager

/**
 * The post-ad V2 form's state: the form (GET /post_ad_forms or /edit_ad_forms, with its Version),
 * split into steps of FIELDS_PER_STEP fields, the values of the steps done so far and the photos.
 * Sending uploads the new photos (POST /images), then posts the ad (POST /ads) or saves the edit
 * (PUT /ads/{id}).
 */
class PostAdV2ViewModel : ViewModel() {

    private val loading = MutableLiveData<Boolean>()
    private val exitDialog = MutableLiveData<Boolean>()
    private val steps = MutableLiveData<Int>()
    private val initialFragment = MutableLiveData<Boolean>()
    private val back = MutableLiveData<Pair<Int, Boolean>>()

    val isLoading: LiveData<Boolean> = loading
    val showExitDialog: LiveData<Boolean> = exitDialog
    val totalSteps: LiveData<Int> = steps
    val showInitialFragment: LiveData<Boolean> = initialFragment
    val navigateBack: LiveData<Pair<Int, Boolean>> = back

    /** The fragment to show once the form has loaded (the first step of an edit). */
    var currentFragment: Fragment? = null
        private set

    var form: AdForm? = null
        private set
    var fieldContext: FieldContext? = null
        private set
    var isEdit = false
        private set

    private lateinit var adId: String
    private var formVersion: String? = null
    private var categoryId = 0
    private var locationId = 0
    private var adType: AdType? = null
    private var backStackCount = 0
    /**
     * Insertion order is kept, so properties are sent in the order their keys were first
     * committed; committing a key again replaces the value but keeps its place, and a key
     * committed as null counts as committed yet is dropped by send.
     */
    private val values = LinkedHashMap<String, Property?>()

    /** The ad's photos, kept per ad id as the old editor keeps them. */
    val images: AdImageManager
        get() = AdImageManager.getInstance(adId, true)

    fun setAdId(adId: String, isEdit: Boolean) {
        this.adId = adId
        this.isEdit = isEdit
    }

    suspend fun loadAdForm(categoryId: Int, locationId: Int, adTypeKey: String) {
        this.categoryId = categoryId
        this.locationId = locationId
        adType = AdType.getAdType(adTypeKey)
        load(ApiWrapper.getPostAdForm(categoryId, locationId, adTypeKey)
            .map { Pair(it.getHeader("Version"), it.getModel(PostAdForm::class.java).adForm) })
        useFieldContext(FieldContext(categoryId, locationId, adType))
        loading.value = false
    }

    suspend fun loadEditAdForm() {
        // The ad is captured inside the mapping because load hands back only the version and the
        // form; if the request fails, edited stays null and the block below is skipped, leaving
        // category, location and type as they were.
        var edited: EditAdForm? = null
        load(ApiWrapper.getEditAdForm(adId).map {
            edited = it.getModel(EditAdForm::class.java)
            Pair(it.getHeader("Version"), edited!!.adForm)
        })
        edited?.ad?.let {
            categoryId = it.category.id
            locationId = it.location.id
            adType = it.type
            if (it.hasImages()) {
                images.setImages(it.images)
            }
        }
        useFieldContext(FieldContext(adId, categoryId))
        // Set after fieldContext so the first edit step is built once the form and its context
        // exist.
        currentFragment = PostAdFragmentFactory.createInitialFragment()
        loading.value = false
    }

    private suspend fun load(request: Observable<Pair<String?, AdForm>>) {
        loading.value = true
        try {
            val (version, adForm) = request.await()
            formVersion = version
            form = adForm
            // Contact info fields take no step; the rest are split by ceiling division, e.g. 12
            // fields give (12 + 4) / 5 = 3 steps, 10 give 2, and none give 0.
            val fieldCount = adForm.fields.count { it !is AdFormFieldContactInfoV2 }
            steps.value = (fieldCount + FIELDS_PER_STEP - 1) / FIELDS_PER_STEP
        } catch (e: Exception) {
            ErrorHandler().accept(e)
        }
    }

    private fun useFieldContext(context: FieldContext) {
        // Enhancements may be missing, so a null there counts as false for both flags.
        context.setProperties(form?.enhancements?.isProperties == true)
        context.setJobs(form?.enhancements?.isJobs == true)
        fieldContext = context
    }

    fun startNewPost() {
        initialFragment.value = true
    }

    fun updateBackStackCount(count: Int) {
        backStackCount = count
    }

    /** Leaves the current step the way back does, after its changes are discarded. */
    fun backAfterDiscard() {
        // Carries the count last reported through updateBackStackCount, so the screen has to keep
        // that count current.
        back.value = Pair(backStackCount, true)
    }

    fun requestExit() {
        exitDialog.value = true
    }

    /**
     * Steps are counted from zero: with 3 steps, step 2 is last; while the step count is unknown
     * it reads as 0, so every step counts as last.
     */
    fun isLastStep(step: Int): Boolean = step + 1 >= (steps.value ?: 0)

    fun committedValue(key: String): Property? = values[key]

    fun isCommitted(key: String): Boolean = values.containsKey(key)

    fun commit(key: String, value: Property?) {
        values[key] = value
    }

    /** Sends the ad with every step's values and the uploaded photos; the edit keeps the ad's id. */
    fun send(): Observable<se.bratato.api.models.response.PostAd> = images.uploadAll().flatMap { uploaded ->
        val ad = Ad()
        ad.setType(adType)
        ad.setCategory(categoryId)
        ad.setLocation(locationId)
        ad.setProperties(values.values.filterNotNull())
        if (uploaded.isNotEmpty()) {
            ad.setImages(uploaded.map { image ->
                Ad.Image().apply {
                    setId(image.id)
                    // Size is sent only when both sides are known; a zero width or height leaves
                    // both unset.
                    if (image.width != 0 && image.height != 0) {
                        setWidth(image.width)
                        setHeight(image.height)
                    }
                }
            })
        }
        // An edit also sends the ad's id; both paths pass the form version read with the form.
        if (isEdit) SessionManager.INSTANCE.editAd(PostAd(ad), adId, formVersion)
        else SessionManager.INSTANCE.postAd(PostAd(ad), formVersion)
    }

    companion object {
        const val FIELDS_PER_STEP = 5
    }
}
