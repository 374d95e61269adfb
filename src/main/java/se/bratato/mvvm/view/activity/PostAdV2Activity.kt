/*
 * Hosts the multi-step ad form, for both new ads and edits of existing ones, as a fragment back
 * stack driven by PostAdV2ViewModel. onCreate chooses the mode from the "adId" extra, gives the
 * view model an ad id, starts loading the form in lifecycleScope with the progress bar shown, then
 * subscribes to the view model's LiveData. When loading ends, the view model's current fragment is
 * pushed. Each back-stack change is reported back to the view model and mapped onto the line
 * progress bar, whose maximum is the step total. Back presses let the top fragment discard changes
 * or confirm exit before anything is popped, and a confirmed exit returns result code 1001 to the
 * caller.
 */
package se.bratato.mvvm.view.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.drarato.R
import databinding.ActivityPostAdV2Binding
import factory.PostAdV2ViewModelFactory
import kotlinx.coroutines.launch
import postad.ConfirmExitFragment
import postad.PermissionFragment
import postad.PostAdFragmentFactory
import postad.PostAdStepFragment
import se.bratato.BratatoApplication
import se.bratato.activity.BaseActivity
import analytics.AnalyticsClient
import tracking.TrackingEvents
import util.ViewUtils
import androidx.core.content.ContextCompat
import viewmodel.PostAdV2ViewModel
import java.util.Random

class PostAdV2Activity : BaseActivity() {

    private lateinit var binding: ActivityPostAdV2Binding
    lateinit var viewModel: PostAdV2ViewModel

    /**
     * Mirrors viewModel.totalSteps. It is 0 until that emits, so any back-stack entry hides the
     * line progress bar before then.
     */
    private var stepCount: Int = 0

    private fun observeViewModel() {
        viewModel.isLoading.observe(this, ::onLoadingChanged)
        viewModel.showExitDialog.observe(this, ::onExitDialogRequested)
        viewModel.totalSteps.observe(this, ::onStepCountChanged)
        viewModel.showInitialFragment.observe(this, ::onShowInitialFragment)
        viewModel.navigateBack.observe(this, ::onNavigateBack)
    }

    private fun onLoadingChanged(isLoading: Boolean?) {
        // Only an explicit false acts; null and true are ignored.
        if (isLoading == false) {
            if (binding.progressBar.isVisible) {
                ViewUtils.setVisible(binding.progressBar, false)
            }

            // Every false emission pushes the current fragment again as a new back-stack entry.
            viewModel.currentFragment?.let {
                replaceFragment(it)
            }
        }
    }

    private fun onExitDialogRequested(show: Boolean) {
        if (show) {
            val titleSpan = SpannableString(getString(R.string.post_ad_v2_exit_form_title)).apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_dark)), 0, length, 0)
            }
            val messageSpan = SpannableString(getString(R.string.post_ad_v2_exit_form_message)).apply {
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.property_grey)), 0, length, 0)
            }

            val dialog = AlertDialog.Builder(this)
                .setTitle(titleSpan)
                .setMessage(messageSpan)
                .setNegativeButton(getString(R.string.post_edit_ad_close_yes), ::onExitConfirmed)
                .setPositiveButton(
                    getString(R.string.post_edit_ad_close_no),
                    null
                )
                .create()

            dialog.setOnShowListener {
                styleExitDialogButtons(dialog, it)
            }

            dialog.show()
        }
    }

    private fun onExitConfirmed(dialog: DialogInterface?, index: Int) {
        // PostAdLocationActivity reads 1001 as leaving the post-ad flow and cancels itself too.
        setResult(1001)
        finish()
    }

    private fun styleExitDialogButtons(dialog: AlertDialog, dialogInterface: DialogInterface?) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.property_grey))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.primary_green))
    }

    private fun onStepCountChanged(stepCount: Int) {
        // For example, 5 steps sets the bar maximum to 5, so step 3 draws at 3/5.
        binding.lineProgress.max = stepCount
        this.stepCount = stepCount
    }

    private fun onShowInitialFragment(show: Boolean?) {
        if (show == true) {
            replaceFragment(PostAdFragmentFactory.createInitialFragment())
        }
    }

    private fun onNavigateBack(pair: Pair<Int, Boolean>) {
        // Pops until at most desiredBackStackCount entries remain. For example, a count of 4 with
        // a target of 2 means two pops. If popOnce is set, a normal back press follows, which
        // still goes through the fragment checks.
        val (desiredBackStackCount, popOnce) = pair
        while (desiredBackStackCount < supportFragmentManager.backStackEntryCount) {
            // The immediate pop updates backStackEntryCount at once; an asynchronous popBackStack
            // would leave the count unchanged, and the loop would keep queueing pops.
            supportFragmentManager.popBackStackImmediate()
        }
        if (popOnce) {
            onBackPressed()
        }
    }

    private fun loadPostAdForm(categoryId: Int, locationId: Int, adTypeKey: String) {
        lifecycleScope.launch {
            // The bar is hidden again by onLoadingChanged when isLoading turns false.
            binding.progressBar.visibility = View.VISIBLE
            viewModel.loadAdForm(categoryId, locationId, adTypeKey)
        }
    }

    private fun loadPostEditAdForm() {
        lifecycleScope.launch {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.loadEditAdForm()
        }
    }

    private fun updateProgress() {
        viewModel.updateBackStackCount(supportFragmentManager.backStackEntryCount)
        // With 5 steps, 3 entries show the bar at 3; 6 entries (a page past the counted steps)
        // hide it.
        if (supportFragmentManager.backStackEntryCount <= stepCount) {
            ViewUtils.setVisible(binding.lineProgress, true)
            binding.lineProgress.progress = supportFragmentManager.backStackEntryCount
        } else {
            ViewUtils.setVisible(binding.lineProgress, false)
        }
    }

    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            // Each replacement is added to the back stack without a name, so one back press undoes
            // one step.
            replace(R.id.fragmentContainer, fragment)
            addToBackStack(null)
            commit()
        }
    }

    override fun onBackPressed() {
        // The last fragment in the manager's list is treated as the visible step.
        val fragment = supportFragmentManager.fragments.lastOrNull()
        if (fragment is PostAdStepFragment && fragment.hasUnsavedChanges()) {
            fragment.discardChanges()
            return
        } else if (fragment is ConfirmExitFragment && fragment.shouldConfirmExit()) {
            fragment.confirmExit()
            return
        } else if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPostAdV2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, PostAdV2ViewModelFactory()).get(PostAdV2ViewModel::class.java)

        // These keys must match createIntent; a missing id extra becomes 0.
        val selectedCategoryId: Int = intent.getIntExtra("CategoryId", 0)
        val selectedLocationId: Int = intent.getIntExtra("locationId", 0)
        val selectedAdTypeKey: String? = intent.getStringExtra("adTypeKey")
        val adId: String? = intent.getStringExtra("adId")
        // Edit mode loads the existing ad and sends no tracking events.
        if (adId != null) {
            viewModel.setAdId(adId, true)
            loadPostEditAdForm()
        } else {
            // A new post gets a random id seeded from elapsedRealtime, passed with false; edits
            // pass the given id with true.
            viewModel.setAdId(Random(SystemClock.elapsedRealtime()).nextInt().toString(), false)
            // New-post mode requires the adTypeKey extra; without it, !! throws.
            loadPostAdForm(categoryId = selectedCategoryId, selectedLocationId, selectedAdTypeKey!!)

            TrackingEvents.trackEvent(
                TrackingEvents.EventType.POST_AD_PAGE,
                selectedCategoryId,
                selectedLocationId,
                null,
                null,
                null
            )
            AnalyticsClient(BratatoApplication.appContext)
                .logEvent(AnalyticsClient.AnalyticsEvent.AD_POST_POST_AD_FORM)
            viewModel.startNewPost()
        }

        // Keeps the view model's back-stack count and the progress bar in step with every push and
        // pop.
        supportFragmentManager.addOnBackStackChangedListener(::updateProgress)

        observeViewModel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go only to a top fragment that is a PermissionFragment; other
        // fragments get nothing.
        val fragment = supportFragmentManager.fragments.lastOrNull()
        if (fragment is PermissionFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object PostAdIntentFactory {
        fun createIntent(context: Context, categoryId: Int, locationId: Int, adTypeKey: String): Intent {
            val intent = Intent(context, PostAdV2Activity::class.java)
            intent.putExtra("CategoryId", categoryId)
            intent.putExtra("locationId", locationId)
            intent.putExtra("adTypeKey", adTypeKey)
            return intent
        }

        @JvmStatic
        fun createEditIntent(context: Context, adId: String): Intent {
            val intent = Intent(context, PostAdV2Activity::class.java)
            intent.putExtra("adId", adId)
            return intent
        }
    }
}
