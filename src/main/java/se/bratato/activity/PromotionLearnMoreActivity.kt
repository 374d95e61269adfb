/*
 * Shows a help screen for one promotion type. The type arrives as a name string that createIntent
 * stores under "EXTRAS_TYPE", and onCreate compares it against each known type's name. onCreate
 * inflates the binding, fills the icon, image, title and messages for the matching type, then
 * wires the call and close buttons. Call logs the tap and opens the dialer with the support
 * number; close finishes the activity.
 */
package se.bratato.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import util.ViewUtils
import com.drarato.R
import tracking.Analytics
import tracking.EventTracker
import databinding.PromotionLearnMoreBinding
import se.bratato.api.models.response.PromotionType
import localization.LocalizedText

class PromotionLearnMoreActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate, before any listener is attached; reading it before
     * onCreate throws.
     */
    private lateinit var mBinding: PromotionLearnMoreBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = PromotionLearnMoreBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // Null when the activity is started without createIntent's extra, or with a type not
        // listed here; then no branch runs and only the call and close buttons are set.
        val promoTypePropText = intent.getStringExtra("EXTRAS_TYPE")

        if (promoTypePropText == PromotionType.BUMP_UP.getName()) {
            mBinding.icon.setImageResource(R.drawable.icon_bump_up_promote)
            mBinding.screenImage.setImageResource(R.drawable.screen_bump_up_learn_more)
            mBinding.title.setText(R.string.promotion_bump_up)
            mBinding.firstMessage.setText(R.string.promotion_learn_more_bump_up_message1)
            mBinding.secondMessage.setText(R.string.promotion_learn_more_bump_up_message2)
        } else if (promoTypePropText == PromotionType.URGENT_AD.getName()) {
            mBinding.icon.setImageResource(R.drawable.icon_urgent)
            mBinding.screenImage.setImageResource(R.drawable.screen_urgent_ad_learn_more)
            mBinding.title.setText(R.string.promotion_urgent_ad)
            mBinding.firstMessage.setText(R.string.promotion_learn_more_urgent_ad_message1)
            mBinding.secondMessage.setText(R.string.promotion_learn_more_urgent_ad_message2)
        } else if (promoTypePropText == PromotionType.SPOTLIGHT.getName()) {
            mBinding.icon.setImageResource(R.drawable.icon_spotlight)
            mBinding.screenImage.setImageResource(R.drawable.screen_spotlight_learn_more)
            mBinding.title.setText(R.string.promotion_spotlight)
            // Unlike the other messages, this one fills the "market" placeholder with the app name
            // instead of using the plain string resource.
            mBinding.firstMessage.setText(LocalizedText.format(R.string.promotion_learn_more_spotlight_message1, "market", getString(R.string.app_name)))
            mBinding.secondMessage.setText(R.string.promotion_learn_more_spotlight_message2)
        } else if (promoTypePropText == PromotionType.URGENT_BUNDLE.getName()) {
            // Urgent bundle swaps layouts: it hides the icon, image, both messages and the call
            // button, and shows seven info views instead, so only the title is set from a string.
            ViewUtils.setVisibility(View.GONE, mBinding.icon, mBinding.screenImage, mBinding.firstMessage, mBinding.secondMessage, mBinding.callButton)
            ViewUtils.setVisibility(View.VISIBLE, mBinding.urgentBundleInfo1, mBinding.urgentBundleInfo2, mBinding.urgentBundleInfo3, mBinding.urgentBundleInfo4, mBinding.urgentBundleInfo5, mBinding.urgentBundleInfo6, mBinding.urgentBundleInfo7)
            mBinding.title.setText(R.string.promotion_urgent_bundle_info_header)
        }

        // Runs for every type, including urgent bundle, whose call button is already hidden.
        mBinding.callButton.text = LocalizedText.format(R.string.promotion_learn_more_purchase_call, "support_phone", getString(R.string.support_phone))
        mBinding.callButton.setOnClickListener(this::onCallClicked)
        mBinding.closeButton.setOnClickListener(this::onCloseClicked)
    }

    private fun onCallClicked(view: View) {
        // The same event goes to both trackers before the dialer opens.
        Analytics.trackEvent("PromotionLearnMoreActivity", "Call")
        EventTracker.trackEvent("PromotionLearnMoreActivity", "Call")
        // ACTION_DIAL only prefills the number in the dialer; the user still places the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + getString(R.string.support_phone))
        startActivity(intent)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    companion object {
        fun createIntent(context: Context, promotionType: PromotionType): Intent {
            val intent = Intent(context, PromotionLearnMoreActivity::class.java)
            // Stores the name rather than the enum, so onCreate has to compare by getName().
            intent.putExtra("EXTRAS_TYPE", promotionType.getName())
            return intent
        }
    }
}
