/*
 * Lets the user choose a location for a new ad, then hands off to the ad form screen. On creation
 * it reads the category id and ad type key from its launching intent and fills in a starting
 * location from the profile, then the session, then the repository default. "Change" opens
 * LocationPickerActivity through locationPickerLauncher, and the picked location replaces the
 * shown one; "Next" starts PostAdV2Activity through postAdLauncher with the category, location and
 * ad type. Child results are passed upward: OK from the form finishes this screen with OK, and
 * code 1001 from either child finishes it with RESULT_CANCELED, so the whole flow unwinds.
 */
package se.bratato.mvvm.view.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.drarato.R
import databinding.ActivityPostAdLocationBinding
import location.LocationItem
import location.LocationRepository
import se.bratato.activity.BaseActivity
import se.bratato.api.models.response.Profile
import session.SessionManager
import tracking.EventTracker
import androidx.core.content.ContextCompat

class PostAdLocationActivity : BaseActivity() {

    /**
     * Stays null until loadLocation or the picker sets it; while it is null, handleNextClick does
     * nothing.
     */
    private var selectedLocationId: Int? = null
    private var selectedLocationName: String? = null
    private var selectedCategoryId: Int? = null
    private var adTypeKey: String? = null

    private lateinit var binding: ActivityPostAdLocationBinding

    /**
     * Both launchers are registered as field initializers, before the activity starts, which the
     * Activity Result API requires.
     */
    private val locationPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onLocationResult(it) }

    private val postAdLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onPostAdResult(it) }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener { handleBackClick(it) }
        binding.closeButton.setOnClickListener { handleCloseClick(it) }
        binding.changeButton.setOnClickListener { handleChangeClick(it) }
        binding.nextButton.setOnClickListener { handleNextClick(it) }
    }

    private fun handleBackClick(v: View?) {
        val currentUser = SessionManager.INSTANCE.accountId
        EventTracker.trackEvent("PostAdLocationActivity-Location", "Back", null, currentUser)
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun handleCloseClick(v: View?) {
        val currentUser = SessionManager.INSTANCE.accountId
        EventTracker.trackEvent("PostAdLocationActivity-Location", "Close", null, currentUser)
        val titleSpan = SpannableString(getString(R.string.post_ad_v2_exit_form_title)).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_dark)), 0, length, 0)
        }
        val messageSpan = SpannableString(getString(R.string.post_ad_v2_exit_form_message)).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.property_grey)), 0, length, 0)
        }

        // The negative button ("yes") confirms leaving; the positive button ("no") has no
        // listener, so it only dismisses the dialog.
        val dialog = AlertDialog.Builder(this)
            .setTitle(titleSpan)
            .setMessage(messageSpan)
            .setNegativeButton(getString(R.string.post_edit_ad_close_yes)) { dialogInterface, which ->
                handleExitConfirmed(dialogInterface, which)
            }
            .setPositiveButton(getString(R.string.post_edit_ad_close_no), null)
            .create()

        // AlertDialog creates its buttons when it is shown, so styling waits for the show
        // listener; getButton would give null before that.
        dialog.setOnShowListener {
            styleExitDialogButtons(dialog, it)
        }

        dialog.show()
    }

    private fun handleExitConfirmed(dialogInterface: DialogInterface?, which: Int) {
        // Cancels this screen only; unlike the form's exit dialog, this does not send 1001.
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun styleExitDialogButtons(dialog: AlertDialog, dialogInterface: DialogInterface?) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.property_grey))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.primary_green))
    }

    private fun handleChangeClick(v: View?) {
        val currentUser = SessionManager.INSTANCE.accountId
        EventTracker.trackEvent("PostAdLocationActivity-Location", "Change", null, currentUser)
        val intent = Intent(this, LocationPickerActivity::class.java)
        locationPickerLauncher.launch(intent)
    }

    private fun handleNextClick(v: View?) {
        // The ad form is only started once a location id exists; the tracking event is sent only
        // when the repository resolves that id.
        selectedLocationId?.let { locationId ->
            val locationNode = LocationRepository.INSTANCE.getLocation(locationId)
            locationNode?.let {
                val currentUser = SessionManager.INSTANCE.accountId
                EventTracker.trackEvent("PostAdLocationActivity-Location", "Next", it.name, currentUser)
            }

            // Requires the launching intent to carry SelectedAdTypeKey; without it, adTypeKey!!
            // throws.
            val intent = PostAdV2Activity.createIntent(
                this,
                selectedCategoryId!!,
                locationId,
                adTypeKey!!
            )
            postAdLauncher.launch(intent)
        }
    }

    private fun onLocationResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // A missing extra gives 0, and null data gives a null id, which makes Next a no-op
            // until another pick.
            selectedLocationId = result.data?.getIntExtra("SelectedLocationId", 0)
            selectedLocationName = result.data?.getStringExtra("SelectedLocationName")
            // The label changes only when a name came back, so a result without a name keeps the
            // old text.
            selectedLocationName?.let { name ->
                binding.locationText.text = name
            }
        } else if (result.resultCode == 1001) {
            // 1001: the user left the post-ad flow
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun onPostAdResult(result: ActivityResult) {
        // Any other code, such as the default cancel from the form's back handling, leaves this
        // screen open so the location can be changed.
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        } else if (result.resultCode == 1001) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun loadLocation() {
        var location: LocationItem.LocationNode? = null

        val profile: Profile? = SessionManager.INSTANCE.profile
        // Fallback order: an active profile location, then the session location, then the
        // repository default. For example, a deactivated profile location with a null session
        // location ends at defaultLocation().
        if (profile != null && profile.location != null
            && !profile.location.isDeactivated) {
            location = LocationRepository.INSTANCE.get(profile.location)
        }

        if (location == null) {
            location = SessionManager.INSTANCE.location
        }

        // This check also covers a profile location that resolved to an inactive node.
        if (location == null || location.isDeactivated() || !location.isActive()) {
            location = LocationRepository.INSTANCE.defaultLocation()
        }

        location?.let {
            selectedLocationId = it.getId()
            selectedLocationName = it.getName()
            binding.locationText.text = selectedLocationName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPostAdLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing category extra becomes 0 rather than null.
        selectedCategoryId = intent?.getIntExtra("SelectedCategoryId", 0)
        adTypeKey = intent?.getStringExtra("SelectedAdTypeKey")

        bindClickListeners()

        // On a new instance nothing has set the id yet, because picker results arrive after
        // onCreate, so the default location is loaded here.
        if (selectedLocationId == null) {
            loadLocation()
        }
    }

    companion object LocationIntentFactory {
        /**
         * The extra keys must match those read in onCreate. The argument order (adTypeKey,
         * categoryId) differs from PostAdV2Activity.createIntent.
         */
        fun createIntent(context: Context, adTypeKey: String, categoryId: Int): Intent {
            val intent = Intent(context, PostAdLocationActivity::class.java)
            intent.putExtra("SelectedCategoryId", categoryId)
            intent.putExtra("SelectedAdTypeKey", adTypeKey)
            return intent
        }
    }
}
