/*
 * Hosts a location picker that drills down level by level. onCreate shows the first-level
 * fragment, then subscribes to three LiveData streams of the LocationViewModel. A selected
 * location pushes a LocationFragment for that node onto the back stack. A final location returns
 * its id and name with RESULT_OK and finishes. A true exit flag opens a confirm dialog whose leave
 * button finishes with result code 1001.
 */
package se.bratato.mvvm.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.lifecycle.ViewModelProvider
import com.drarato.R
import fragment.LocationFragment
import fragment.LocationL1Fragment
import location.LocationItem
import se.bratato.activity.BaseActivity
import androidx.core.content.ContextCompat
import viewmodel.LocationViewModel
import viewmodelfactory.LocationViewModelFactory

class LocationPickerActivity : BaseActivity() {

    private lateinit var locationL1Fragment: LocationL1Fragment
    private lateinit var viewModel: LocationViewModel

    /**
     * Observers are tied to this activity's lifecycle, so they only fire while it is at least
     * started; each handler ignores null or false values.
     */
    private fun observeViewModel() {
        viewModel.selectedLocation.observe(this) { selectedLocation ->
            showLocationFragment(selectedLocation)
        }

        viewModel.finalLocation.observe(this) {selectedLocation ->
            returnSelectedLocation(selectedLocation)
        }

        viewModel.showExitDialog.observe(this) { show ->
            showExitDialog(show)
        }
    }

    /**
     * Each selection replaces the container content and is added to the back stack, so Back
     * returns to the previous level.
     */
    private fun showLocationFragment(selectedLocation: LocationItem.LocationNode?) {
        if (selectedLocation != null) {
            val fragment = LocationFragment.newInstance(selectedLocation.id, selectedLocation.name)
            supportFragmentManager.beginTransaction().run {
                replace(R.id.fragmentContainer, fragment)
                addToBackStack(null)
                commit()
            }
        }
    }

    private fun returnSelectedLocation(selectedLocation: LocationItem.LocationNode?) {
        // A null final location leaves the activity open with no result set.
        if (selectedLocation != null) {
            val returnIntent = Intent().apply {
                putExtra("SelectedLocationId", selectedLocation.id)
                putExtra("SelectedLocationName", selectedLocation.name)
            }
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    /**
     * Each true emission builds and shows a new dialog, so repeated true values show repeated
     * dialogs.
     */
    private fun showExitDialog(showDialog: Boolean) {
        if (showDialog) {
            val title = SpannableString(getString(R.string.post_ad_v2_exit_form_title))
            // Flag 0 with the range 0 to length styles the whole title bold and colored.
            title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, 0)
            title.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_dark)), 0, title.length, 0)

            val message = SpannableString(getString(R.string.post_ad_v2_exit_form_message))
            message.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.property_grey)), 0, message.length, 0)

            val exitDialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.post_edit_ad_close_yes)) { dialog, which ->
                    finishWithExitResult(dialog, which)
                }
                .setPositiveButton(getString(R.string.post_edit_ad_close_no), null)
                .create()

            // Button styling runs in the show listener because the dialog's buttons exist only
            // once it is shown.
            exitDialog.setOnShowListener { styleDialogButtons(exitDialog) }
            exitDialog.show()
        }
    }

    private fun finishWithExitResult(dialog: DialogInterface, which: Int) {
            // Result code telling the caller that the user chose to leave the form
            setResult(1001)
            finish()
    }

    private fun styleDialogButtons(dialog: AlertDialog) {
        // Turning off all-caps keeps the casing of the string resources.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.property_grey))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.primary_green))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_picker)

        // The provider is scoped to this activity, so the same view model instance survives
        // configuration changes.
        viewModel = ViewModelProvider(this, LocationViewModelFactory(this)).get(LocationViewModel::class.java)

        // The first fragment is committed without addToBackStack, so Back at the first level
        // leaves the activity instead of showing an empty container.
        locationL1Fragment = LocationL1Fragment.newInstance()
        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragmentContainer, locationL1Fragment)
            commit()
        }

        // Observing starts only after the first-level fragment has been committed.
        observeViewModel()
    }
}
