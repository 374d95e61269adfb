/*
 * Shows the promotions available for one ad and records which variant of each promotion kind the
 * user picks, then either returns the picks to the caller or passes them to checkout. onCreate
 * decodes the ad and an optional product list from intent extras. It either renders the products
 * at once through showPromotions or fetches them first through loadAvailableProducts. Each
 * promotion becomes a row: the urgent bundle gets a single checkbox, and every other kind gets a
 * checkbox plus a radio group of variants. Checkbox, row and radio listeners keep the per-kind
 * index fields in step with what is shown, with -1 meaning nothing chosen. onContinueClicked sends
 * those five indexes either as the activity result or as arguments to
 * AppCheckoutActivity.startPromotion, depending on needsCheckout.
 */
package se.bratato.activity

import aa.CategoryChecks
import aa.LinkSpan
import util.ViewUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.drarato.R
import images.ImageUrlBuilder
import images.ImageSize
import analytics.AnalyticsClient
import analytics.AnalyticsDevice
import analytics.AnalyticsParam
import tracking.Analytics
import tracking.EventTracker
import tracking.TrackingEvents
import lifecycle.ObserveSession
import location.LocationRepository
import location.LocationItem
import session.SessionManager
import category.Category2
import category.CategoryRepository
import s8.UrgentBundleItemBinding
import s8.PromotionActivityBinding
import s8.PromotionItemBinding
import se.bratato.BratatoApplication
import se.bratato.activity.account.MyAdsActivity
import se.bratato.activity.main.MainActivity
import se.bratato.activity.main.Section
import se.bratato.activity.postedit.AppCheckoutActivity
import se.bratato.api.ApiWrapper
import se.bratato.api.error.ErrorHandler
import se.bratato.api.models.response.AdProducts
import se.bratato.api.models.response.Promotion
import se.bratato.api.models.response.PromotionType
import se.bratato.api.models.response.Promotion.Variant as PromotionVariant
import se.bratato.api.models.response.SimpleAd
import se.bratato.json.JsonMapper
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import localization.LocalizedText
import com.bumptech.glide.request.RequestOptions
import toast.Toast2

class PromotionActivity : BaseActivity() {
    /**
     * Set only when an urgent bundle row is built; otherwise stays null and hasAnySelection skips
     * it.
     */
    private var urgentBundleCheckbox: CheckBox? = null
    /**
     * Comes from the intent's products or from the fetch; showPromotions dereferences it with !!,
     * so it must be set before that call.
     */
    private var promotions: List<Promotion>? = null
    private var progressBar: ProgressBar? = null
    /**
     * Null when the intent carried no EXTRAS_AD_PRODUCTS (the deeplink intent); onCreate then
     * fetches the products instead of rendering at once.
     */
    private var adProducts: AdProducts? = null
    private var promotionsInfo: TextView? = null
    /**
     * True only when the caller asked for listing-fee mode; that mode skips screen tracking and
     * preselects the urgent bundle.
     */
    private var forListingFee = false
    private lateinit var binding: PromotionActivityBinding
    private var categoryId = 0
    /**
     * When true, Continue opens checkout, and the button is enabled only while at least one
     * promotion is checked; when false, Continue returns the result directly and the button stays
     * enabled.
     */
    private var needsCheckout = false
    /**
     * Set only in listing-fee mode; showPromotions then starts the urgent bundle row checked.
     */
    private var preselectBundle = false

    /**
     * One radio group per offered kind, null if that kind is not in the list; showSelectedGroup
     * keeps at most one of them visible.
     */
    private var topAdGroup: RadioGroup? = null
    private var bumpUpGroup: RadioGroup? = null
    private var urgentAdGroup: RadioGroup? = null
    private var spotlightGroup: RadioGroup? = null

    /**
     * Kept so hasAnySelection can read each kind's checked state; null for kinds that were not
     * offered.
     */
    private var topAdCheckbox: CheckBox? = null
    private var bumpUpCheckbox: CheckBox? = null
    private var urgentAdCheckbox: CheckBox? = null
    private var spotlightCheckbox: CheckBox? = null

    /**
     * Each index is a position in that kind's variants list, or -1 when the kind is unchosen, and
     * is passed on unchanged. urgentBundleIndex is only ever 0 or -1.
     */
    private var topAdIndex = -1
    private var bumpUpIndex = -1
    private var urgentAdIndex = -1
    private var spotlightIndex = -1
    private var urgentBundleIndex = -1

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PromotionActivityBinding.inflate(layoutInflater)
        // The token is the ad id put in by createIntent or createDeeplinkIntent; the !! below
        // throws if an intent lacks it.
        val token = intent.getStringExtra("EXTRAS_TOKEN")
        ACTIVE_TOKENS.add(token!!)
        setContentView(binding.root)
        setTitle(R.string.promotion_screen_title)
        setToolbar(binding.toolbarLayout.toolbar)
        promotionsInfo = findViewById(R.id.promotions_info)
        progressBar = findViewById(R.id.promotions_image_progress)
        // The ad is rebuilt from the JSON bundle the intent factories wrote; later lines
        // dereference it with !!, so the extra must be present.
        val ad = JsonMapper.fromBundle(intent.getBundleExtra("EXTRAS_PROMOTE_AD"), SimpleAd::class.java)
        adProducts = JsonMapper.fromBundle(intent.getBundleExtra("EXTRAS_AD_PRODUCTS"), AdProducts::class.java)
        forListingFee = intent.getBooleanExtra("EXTRAS_FOR_LISTING_FEE", false)
        // Listing-fee mode requires adProducts in the intent, since its products are read here
        // with !!.
        if (forListingFee) {
            categoryId = ad!!.category.id.toInt()
            promotions = adProducts!!.products!!.promotions
            preselectBundle = true
            binding.headerTitle.setText(getString(R.string.ad_stand_out))
            binding.promoteMessage.setText(styleParentheticalText(R.string.promotion_now_message_optional))
            // Without a listing in the products, this mode also goes through checkout. Continue is
            // disabled until something is checked, the up icon becomes a close icon, and a notice
            // linking to My Ads is shown.
            if (!adProducts!!.products!!.hasListing()) {
                this.needsCheckout = true
                binding.continueButton.setEnabled(false)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close_white)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                ViewUtils.setVisible(binding.topNotice, true)
                ViewUtils.setVisible(binding.postedNotice, false)
                val myAds = LocalizedText.get(R.string.settings_notification_my_ads)
                // The message embeds the localized My Ads label and then a second paragraph, so
                // the link span below can be placed by searching for that label.
                val message = LocalizedText.format(R.string.promotion_ad_posted_track_my_ads, "my_ads", myAds) + " \n\n " + getString(R.string.promotion_ad_posted_will_contact_you_shortly)
                val toPost = SpannableString(message)
                val linkSpan = LinkSpan(this)
                linkSpan.setOnClickListener { onMyAdsClicked() }
                // The span covers the first occurrence of the label in the message, e.g.
                // characters 10 to 16 if a six-letter label starts at 10.
                toPost.setSpan(
                    linkSpan,
                    message.indexOf(myAds),
                    message.indexOf(myAds) + myAds.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.trackingText.setText(toPost)
                // Without LinkMovementMethod, the TextView would not pass taps to the LinkSpan.
                binding.trackingText.setMovementMethod(LinkMovementMethod.getInstance())
            }
        } else {
            // Outside listing-fee mode, Continue always leads to checkout, so the button starts
            // disabled until a promotion is checked.
            this.needsCheckout = true
            categoryId = ad!!.category!!.id.toInt()
            // Safe calls leave promotions null when the intent had no products, and the fetch
            // below fills it in.
            promotions = adProducts?.products?.promotions
            binding.continueButton.setEnabled(false)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_close_white)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val sessionManager: SessionManager = SessionManager.INSTANCE
            // The account id is sent only for a logged-in session, and null otherwise.
            EventTracker.trackScreen("Promotion", if (sessionManager.isLoggedIn()) sessionManager.accountId else null, ad.id)
            AnalyticsClient(BratatoApplication.appContext)
                .logAdEvent(AnalyticsClient.AnalyticsEvent.PROMOTION_SCREEN_VIEW, ad)
            val viaDeeplink = if (intent.getBooleanExtra("EXTRAS_VIA_DEEPLINK", false)) "Yes" else "No"
            TrackingEvents.trackEvent(
                TrackingEvents.EventType.PROMOTION_PAGE_VIEWED,
                ad.category.id,
                ad.location.id,
                ad,
                mapOf(TrackingEvents.EventParam.DEEPLINK to viaDeeplink)
            )
            // The repositories resolve the ad's location and category nodes so their parents'
            // names, ids and keys can be sent with the screen event.
            val location: LocationItem.LocationNode =
                LocationRepository.INSTANCE.getLocation(ad.location.id.toInt())
            val parentLocation: LocationItem.LocationNode = location.parent
            val category: Category2 =
                CategoryRepository.INSTANCE.getCategory(ad.category.id)
            val parentCategory: Category2 = category.parent
            Analytics.trackScreen(
                "PromotionPageView",
                AnalyticsParam.adId(ad.id),
                AnalyticsParam.adTitle(ad.title),
                AnalyticsParam.buyNow(if (ad.features.isBuyNow) "Yes" else "No"),
                AnalyticsParam.parentCategoryName(parentCategory.name),
                AnalyticsParam.parentCategoryId(parentCategory.id.toString()),
                AnalyticsParam.parentCategoryKey(parentCategory.key),
                AnalyticsParam.categoryName(category.name),
                AnalyticsParam.categoryId(category.id.toString()),
                AnalyticsParam.parentLocationName(parentLocation.name),
                AnalyticsParam.parentLocationId(parentLocation.id.toString()),
                AnalyticsParam.locationName(location.name),
                AnalyticsParam.locationId(location.id.toString()),
                AnalyticsParam.platform(AnalyticsDevice.getPlatform()),
                AnalyticsParam.price(ad.priceInNumber),
                AnalyticsParam.appVersion(AnalyticsDevice.getAppVersion()),
                AnalyticsParam.adType(AnalyticsDevice.getAdTypeName(ad.type)),
                AnalyticsParam.shopName(if (ad.hasShop()) ad.shop.name else ""),
                AnalyticsParam.loggedIn(if (!sessionManager.isLoggedIn()) "No" else "Yes")
            )
        }
        // When products are missing, the list is built after the network call returns; otherwise
        // it is built right away from the intent data.
        if (adProducts == null) {
            loadAvailableProducts(ad)
        } else {
            showPromotions()
        }
        binding.locationCategory.setText("${ad.location?.name}, ${ad.category?.name}")
        binding.adTitle.setText(ad.title)
        binding.price.setText(ad.money?.amount)
        // Only the first image id is used, loaded as a cropped list-size image and center-cropped
        // into the view.
        if (ad.images != null) {
            Glide.with(binding.adImage.getContext())
                .load(
                    ImageUrlBuilder.of(ad.images.baseUri, ad.images.ids.get(0) as String)
                        .setCropped(true)
                        .size(ImageSize.LIST)
                )
                .apply(RequestOptions().centerCrop())
                .into(binding.adImage)
        }
        binding.continueButton.setOnClickListener {
            onContinueClicked(ad)
        }
        // For jobs categories the toolbar and Continue button turn blue; populateRadioGroup
        // recolors the variant rows the same way.
        if (CategoryChecks.isJobs(categoryId)) {
            binding.toolbarLayout.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue))
            binding.continueButton.setBackgroundResource(R.drawable.background_button_blue)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The token is read again from the intent; the null check keeps onDestroy from throwing
        // where onCreate's !! would.
        val token = intent.getStringExtra("EXTRAS_TOKEN")
        if (token != null) {
            ACTIVE_TOKENS.remove(token)
        }
    }

    private fun onMyAdsClicked() {
        // Logged-in users go straight to My Ads, and others to the main screen's My Account
        // section. Both paths close this screen.
        if (SessionManager.INSTANCE.isLoggedIn()) {
            startActivity(MyAdsActivity.newIntent(getContext()))
            finish()
        } else {
            startActivity(MainActivity.createTargetIntent(getContext(), Section.MY_ACCOUNT))
            finish()
        }
    }

    private fun onContinueClicked(ad: SimpleAd) {
        // Each index is -1 for a kind that was not chosen, so the receiver can tell unchosen kinds
        // from variant 0.
        val intent = Intent()
        intent.putExtra("EXTRAS_TOP_AD_INDEX", topAdIndex)
        intent.putExtra("EXTRAS_BUMP_UP_AD_INDEX", bumpUpIndex)
        intent.putExtra("EXTRAS_URGENT_AD_INDEX", urgentAdIndex)
        intent.putExtra("EXTRAS_SPOTLIGHT_INDEX", spotlightIndex)
        intent.putExtra("EXTRAS_URGENT_BUNDLE_INDEX", urgentBundleIndex)
        // Without checkout, the indexes go back as RESULT_OK to whoever started this screen for a
        // result, and the screen closes.
        if (!needsCheckout) {
            Analytics.trackEvent("Post Ad", "Select Promotion", "Ad ID", AnalyticsParam.slug(ad.slug))
            EventTracker.trackEvent("Post Ad", "Select Promotion", "Ad ID", ad.id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // With checkout, the ad, the five indexes and the product list are handed to the
            // checkout screen, and this screen stays open underneath.
            AppCheckoutActivity.startPromotion(this, ad, ad.id, topAdIndex, bumpUpIndex, urgentAdIndex, spotlightIndex, urgentBundleIndex, adProducts)
        }
    }

    private fun showPromotions() {
        // Hidden by default and shown again only if an urgent bundle promotion is in the list.
        // Rows are appended to promotionsList in list order, and nothing is cleared first.
        binding.urgentBundleLayout.setVisibility(View.GONE)
        for (promotion in promotions!!) {
            if (PromotionType.URGENT_BUNDLE == promotion.kind) {
                binding.urgentBundleLayout.setVisibility(View.VISIBLE)
                val inflater = LayoutInflater.from(getContext())
                val bundleRow = UrgentBundleItemBinding.inflate(
                    inflater,
                    binding.promotionsList,
                    false
                )
                // The price comes from variant 0, so every promotion must have at least one
                // variant.
                bundleRow.description.setText(
                    LocalizedText.format(
                        R.string.currency_amount,
                        "currency",
                        promotion.variants[0].currency,
                        "amount",
                        promotion.variants[0].translatedAmount
                    )
                )
                val bulletOne: String =
                    LocalizedText.get(R.string.promotion_urgent_bundle_bullet1)
                val bulletTwo: String =
                    LocalizedText.get(R.string.promotion_urgent_bundle_bullet2)
                val bulletThree: String =
                    LocalizedText.get(R.string.promotion_urgent_bundle_bullet3)
                // The message template must begin with the first bullet and end with the third,
                // because the spans below rely on those positions.
                val spannable = SpannableString(LocalizedText.format(
                    R.string.promotion_urgent_bundle_message,
                    "bullet_one", bulletOne,
                    "bullet_two", bulletTwo,
                    "bullet_three", bulletThree))
                val leadingMargin = resources.getDimensionPixelSize(R.dimen.gap_8)
                // The first bullet span starts at offset 0, and the other two are located by
                // searching for each bullet's text.
                spannable.setSpan(BulletSpan(leadingMargin), 0, bulletOne.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(
                    BulletSpan(leadingMargin),
                    spannable.indexOf(bulletTwo),
                    spannable.indexOf(bulletTwo) + bulletTwo.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The third span runs to the end of the whole text, not just to the end of the
                // bullet text.
                spannable.setSpan(
                    BulletSpan(leadingMargin),
                    spannable.indexOf(bulletThree),
                    spannable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                bundleRow.message.text = spannable
                // The box is checked before bindUrgentBundleCheckbox attaches its listener, so the
                // listener does not run. The index, button state and background are therefore set
                // here by hand.
                if (this.preselectBundle) {
                    bundleRow.urgentBundleCheckbox.setChecked(true)
                    binding.continueButton.setEnabled(true)
                    urgentBundleIndex = 0
                    bundleRow.urgentBundleContainer.setBackgroundColor(
                        ContextCompat.getColor(
                            getContext(),
                            R.color.olive_grey
                        )
                    )
                }
                this.urgentBundleCheckbox = bundleRow.urgentBundleCheckbox
                this.bindLearnMore(bundleRow.urgentBundleInfo, PromotionType.URGENT_BUNDLE)
                this.bindUrgentBundleCheckbox(bundleRow.urgentBundleCheckbox, bundleRow.urgentBundleContainer)
                this.bindRowClick(bundleRow.root, bundleRow.urgentBundleCheckbox, PromotionType.URGENT_BUNDLE)
                binding.promotionsList.addView(bundleRow.root)
            } else {
                val inflater = LayoutInflater.from(getContext())
                val promotionRow = PromotionItemBinding.inflate(
                    inflater,
                    binding.promotionsList,
                    false
                )
                // The tag holds the kind; populateRadioGroup and selectRadioItem read it to choose
                // the index field, so it must be set before populateRadioGroup runs.
                promotionRow.radioGroup.setTag(promotion.kind)
                promotionRow.name.setText(
                    LocalizedText.format(
                        R.string.promotion_ad_product_from,
                        "currency",
                        promotion.variants[0].currency,
                        "amount",
                        promotion.variants[0].translatedAmount
                    )
                )
                // Each known kind stores its checkbox and group for later lookup and sets its own
                // icon and texts. Kinds not listed still get a radio group, but no icon or title.
                when (promotion.kind) {
                    PromotionType.TOP_AD -> {
                        topAdCheckbox = promotionRow.checkbox
                        topAdGroup = promotionRow.radioGroup
                        promotionRow.icon.setImageResource(R.drawable.icon_top_ad_promote)
                        promotionRow.title.setText(getString(R.string.promotion_top_ad))
                        promotionRow.description.setText(
                            getString(R.string.promotion_top_ad_message)
                        )
                    }
                    PromotionType.URGENT_AD -> {
                        urgentAdCheckbox = promotionRow.checkbox
                        urgentAdGroup = promotionRow.radioGroup
                        promotionRow.icon.setImageResource(R.drawable.icon_urgent)
                        promotionRow.title.setText(getString(R.string.promotion_urgent_ad))
                        promotionRow.description.setText(
                            getString(R.string.promotion_urgent_ad_message)
                        )
                    }
                    PromotionType.BUMP_UP -> {
                        bumpUpCheckbox = promotionRow.checkbox
                        bumpUpGroup = promotionRow.radioGroup
                        promotionRow.icon.setImageResource(R.drawable.icon_bump_up_promote)
                        promotionRow.title.setText(getString(R.string.promotion_bump_up))
                        promotionRow.description.setText(
                            getString(R.string.promotion_bump_up_message)
                        )
                    }
                    PromotionType.SPOTLIGHT -> {
                        spotlightCheckbox = promotionRow.checkbox
                        spotlightGroup = promotionRow.radioGroup
                        promotionRow.icon.setImageResource(R.drawable.icon_spotlight_promotion)
                        promotionRow.title.setText(getString(R.string.promotion_spotlight))
                        promotionRow.description.setText(
                            getString(R.string.promotion_spotlight_message)
                        )
                    }
                    PromotionType.URGENT_BUNDLE -> return
                    else -> {
                    }
                }
                // Variants are added as radio rows in list order, so a row's position equals the
                // index later sent to checkout.
                populateRadioGroup(promotionRow.radioGroup, promotion.variants)
                bindCheckBoxToGroup(
                    promotionRow.checkbox,
                    promotionRow.container,
                    promotionRow.radioGroup,
                    promotion.kind
                )
                bindRowClick(promotionRow.root, promotionRow.checkbox, promotion.kind)
                bindLearnMore(promotionRow.learnMore, promotion.kind)
                binding.promotionsList.addView(promotionRow.root)
            }
        }
    }

    // Renders the part from the first "(" on smaller, in normal style and grey.
    private fun styleParentheticalText(stringResId: Int): SpannableString {
        // The text must contain "("; otherwise indexOf yields -1 and setSpan throws
        // IndexOutOfBoundsException.
        val text = getString(stringResId)
        val indexOf = text.indexOf("(")
        val length = text.length
        val spannable = SpannableString(text)
        // NORMAL undoes any bold from the view for the bracketed part.
        spannable.setSpan(StyleSpan(Typeface.NORMAL), indexOf, length, 0)
        spannable.setSpan(RelativeSizeSpan(0.85f), indexOf, length, 0)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_grey)), indexOf, length, 0)
        return spannable
    }

    @SuppressLint("RestrictedApi")
    private fun <T> populateRadioGroup(radioGroup: RadioGroup, list: List<T>) {
        // The margins are in pixels.
        val layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Two pixels of margin on the left and right of every variant row.
        layoutParams.setMargins(2, 0, 2, 0)
        val size = list.size
        if (size > 0) {
            var i = 0
            while (true) {
                // Only PromotionVariant elements get label and price text; rows for other element
                // types are added with the layout's defaults.
                val t = list[i]
                val row = layoutInflater.inflate(R.layout.promotion_radio_item, radioGroup, false)
                val radioButton = row.findViewById<AppCompatRadioButton>(R.id.promotion_radio_button)!!
                if (t is PromotionVariant) {
                    val promotionType = radioGroup.getTag() as PromotionType
                    // The plural quantity comes from getPromotionValue: for example, a top-ad
                    // variant of 72 hours reads as 3 days, and a bump-up variant with count 5
                    // reads as 5.
                    radioButton.setText(LocalizedText.getQuantityString(R.plurals.day, getPromotionValue(promotionType, t)))
                    row.findViewById<TextView>(R.id.promotion_price)!!
                        .setText(LocalizedText.format(R.string.currency_amount, "currency", t.currency, "amount", t.translatedAmount))
                }
                if (CategoryChecks.isJobs(this.categoryId)) {
                    row.findViewById<TextView>(R.id.promotion_price)!!.setTextColor(
                        ContextCompat.getColor(getContext(), R.color.primary_blue)
                    )
                    radioButton.setSupportButtonTintList(ContextCompat.getColorStateList(getContext(), R.color.radio_button_color_selector))
                }
                radioGroup.addView(row, layoutParams)
                // The button's tag is its position i, which the click handler passes to
                // selectRadioItem as the chosen index.
                radioButton.setTag(i)
                radioButton.setOnClickListener {
                    selectRadioItem(radioGroup, it.getTag() as Int)
                }
                // Stops after the last element, so each variant is added exactly once.
                val next = i + 1
                if (next >= size) {
                    return
                }
                i = next
            }
        }
    }

    private fun hasAnySelection(): Boolean {
        // Kinds that were not offered have null checkboxes and count as unchecked. Listeners call
        // this after a box is unchecked, so that box is already excluded.
        return (urgentBundleCheckbox != null && urgentBundleCheckbox!!.isChecked()) ||
            (bumpUpCheckbox != null && bumpUpCheckbox!!.isChecked()) ||
            (topAdCheckbox != null && topAdCheckbox!!.isChecked()) ||
            (urgentAdCheckbox != null && urgentAdCheckbox!!.isChecked()) ||
            (spotlightCheckbox != null && spotlightCheckbox!!.isChecked())
    }

    // Bump ups are offered by count, the other promotions by days (duration is in hours).
    private fun <T> getPromotionValue(promotionType: PromotionType?, t: T): Int {
        return if (PromotionType.BUMP_UP == promotionType) {
            if (t is PromotionVariant) {
                t.count.toInt()
            } else 0
        } else {
            if (t is PromotionVariant) {
                // Integer division truncates, so 168 hours gives 7 and 36 hours gives 1.
                t.duration.toInt() / 24
            } else 0
        }
    }

    private fun loadAvailableProducts(simpleAd: SimpleAd) {
        // The spinner stays up until the fetch succeeds or fails.
        progressBar!!.setVisibility(View.VISIBLE)
        // The Handler is created here, on the thread that runs onCreate. In both the empty and the
        // error case it delays finish() by 2000 ms so the toast can be read first.
        val handler = Handler()
        val runnable = Runnable { finish() }
        // The request is subscribed through bindToLifecycle with the DESTROY event.
        bindToLifecycle(ObserveSession.Event.DESTROY, ApiWrapper.getAvailableProducts(simpleAd.id))
            .subscribe(
                { result ->
                    adProducts = result
                    promotions = result.products.promotions
                    progressBar!!.setVisibility(View.GONE)
                    promotionsInfo!!.setVisibility(View.VISIBLE)
                    // The short-circuit || means the cast is reached only when the list is
                    // non-null. A null or empty list shows the all-used toast and then closes the
                    // screen.
                    if (result.products.promotions == null || (promotions as List<Promotion>).isEmpty()) {
                        promotionsInfo!!.setVisibility(View.GONE)
                        Toast2(BratatoApplication.appContext)
                            .show(getString(R.string.all_promotions_used))
                        handler.postDelayed(runnable, 2000)
                        return@subscribe
                    }
                    // Rows are built only after both adProducts and promotions hold the fetched
                    // data.
                    showPromotions()
                },
                object : ErrorHandler() {
                    // The error code is shown in a toast, and the screen closes two seconds later.
                    override fun onCode(code: Int) {
                        progressBar!!.setVisibility(View.GONE)
                        val error =
                            LocalizedText.format(R.string.default_notification_error_code, "code", code.toString())
                        Toast2(BratatoApplication.appContext).show(error)
                        handler.postDelayed(runnable, 2000)
                    }
                })
    }

    private fun bindCheckBoxToGroup(
        checkBox: CheckBox,
        viewGroup: View,
        radioGroup: RadioGroup,
        promotionType: PromotionType
    ) {
        // The listener runs after the checked state changes, whether from a direct tap or from
        // bindRowClick.
        checkBox.setOnCheckedChangeListener { compoundButton: CompoundButton?, checked: Boolean ->
            showSelectedGroup(promotionType)
            // Checking shows only this kind's group and highlights the row. Checking also leaves
            // other kinds checked, so several promotions can be chosen together.
            if (checked) {
                radioGroup.setVisibility(View.VISIBLE)
                viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.olive_grey))
                // Checking a promotion preselects its second variant (index 1), or its only one.
                selectRadioItem(radioGroup, minOf(1, radioGroup.getChildCount() - 1))
                if (needsCheckout) {
                    binding.continueButton.setEnabled(true)
                }
            } else {
                // Unchecking hides the group, sets this kind's index back to -1 through
                // resetRadioGroup, and clears every variant row.
                radioGroup.setVisibility(View.GONE)
                // Continue is disabled only when checkout is needed and no other promotion is
                // still checked.
                if (needsCheckout && !hasAnySelection()) {
                    binding.continueButton.setEnabled(false)
                }
                viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pure_white))
                resetRadioGroup(radioGroup, promotionType)
            }
        }
    }

    private fun bindRowClick(view: View, checkBox: CheckBox, promotionType: PromotionType) {
        // Tapping anywhere on the row toggles the checkbox, which in turn runs the checkbox
        // listener; that listener calls showSelectedGroup again.
        view.setOnClickListener { clicked: View? ->
            showSelectedGroup(promotionType)
            val isChecked = checkBox.isChecked()
            checkBox.setChecked(!isChecked)
        }
    }

    private fun bindLearnMore(view: View, promotionType: PromotionType) {
        // Opens the explanation screen for this promotion kind.
        view.setOnClickListener { openLearnMore(promotionType) }
    }

    private fun bindUrgentBundleCheckbox(checkBox: CheckBox, viewGroup: View) {
        // The bundle has no radio group; checking it always means variant 0, and unchecking means
        // -1.
        checkBox.setOnCheckedChangeListener { compoundButton: CompoundButton?, checked: Boolean ->
            showSelectedGroup(PromotionType.URGENT_BUNDLE)
            if (checked) {
                urgentBundleIndex = 0
                viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.olive_grey))
                if (needsCheckout) {
                    binding.continueButton.setEnabled(true)
                }
            } else {
                if (needsCheckout && !hasAnySelection()) {
                    binding.continueButton.setEnabled(false)
                }
                viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pure_white))
                urgentBundleIndex = -1
            }
        }
    }

    private fun showSelectedGroup(promotionType: PromotionType) {
        // Passing URGENT_BUNDLE hides all four groups, because it matches none of them.
        ViewUtils.setVisible(bumpUpGroup, PromotionType.BUMP_UP == promotionType)
        ViewUtils.setVisible(topAdGroup, PromotionType.TOP_AD == promotionType)
        ViewUtils.setVisible(urgentAdGroup, PromotionType.URGENT_AD == promotionType)
        ViewUtils.setVisible(spotlightGroup, PromotionType.SPOTLIGHT == promotionType)
    }

    private fun resetRadioGroup(radioGroup: RadioGroup, promotionType: PromotionType) {
        // The if-chain resets the stored index for the four radio-based kinds.
        if (promotionType == PromotionType.TOP_AD) {
            topAdIndex = -1
        } else if (promotionType == PromotionType.URGENT_AD) {
            urgentAdIndex = -1
        } else if (promotionType == PromotionType.BUMP_UP) {
            bumpUpIndex = -1
        } else if (promotionType == PromotionType.SPOTLIGHT) {
            spotlightIndex = -1
        } else if (promotionType == PromotionType.URGENT_BUNDLE) {
            return
        }
        // Other kinds still have their rows cleared even though no index field matches them.
        val childCount = radioGroup.getChildCount()
        if (childCount > 0) {
            var i = 0
            while (true) {
                val row = radioGroup.getChildAt(i)
                row.setBackgroundResource(R.drawable.background_white_border_top_grey)
                // Every row is unchecked and drawn with the plain white background.
                row.findViewById<AppCompatRadioButton>(R.id.promotion_radio_button)!!.setChecked(false)
                val next = i + 1
                if (next >= childCount) {
                    return
                }
                i = next
            }
        }
    }

    private fun openLearnMore(promotionType: PromotionType) {
        startActivity(PromotionLearnMoreActivity.createIntent(this, promotionType))
    }

    private fun selectRadioItem(radioGroup: RadioGroup, index: Int) {
        val tag = radioGroup.getTag()
        // Re-selecting the current index returns early, before the rows are touched. A tag outside
        // the four kinds updates no field, but the rows are still redrawn.
        if (tag == PromotionType.TOP_AD) {
            if (topAdIndex == index) {
                return
            }
            topAdIndex = index
        } else if (tag == PromotionType.BUMP_UP) {
            if (bumpUpIndex == index) {
                return
            }
            bumpUpIndex = index
        } else if (tag == PromotionType.URGENT_AD) {
            if (urgentAdIndex == index) {
                return
            }
            urgentAdIndex = index
        } else if (tag == PromotionType.SPOTLIGHT) {
            if (spotlightIndex == index) {
                return
            }
            spotlightIndex = index
        }
        // Each row is checked and highlighted if its position equals index, and unchecked with a
        // white background otherwise. An index of -1 therefore clears them all.
        val childCount = radioGroup.getChildCount()
        if (childCount > 0) {
            var i = 0
            while (true) {
                val row = radioGroup.getChildAt(i)
                val radioButton: RadioButton = row.findViewById<AppCompatRadioButton>(R.id.promotion_radio_button)!!
                if (index == i) {
                    radioButton.setChecked(true)
                    row.setBackgroundResource(R.drawable.background_primary_border_top_grey)
                } else {
                    radioButton.setChecked(false)
                    row.setBackgroundResource(R.drawable.background_white_border_top_grey)
                }
                val next = i + 1
                if (next >= childCount) {
                    return
                }
                i = next
            }
        }
    }

    companion object {
        // Tokens of the ads whose promotion screen is currently open.
        private val ACTIVE_TOKENS = HashSet<String>(4)

        @JvmStatic
        fun createIntent(context: Context, simpleAd: SimpleAd, adProducts: AdProducts, forListingFee: Boolean): Intent {
            val intent = Intent(context, PromotionActivity::class.java)
            intent.putExtra("EXTRAS_TOKEN", simpleAd.id)
            intent.putExtra("EXTRAS_PROMOTE_AD", JsonMapper.toBundle(simpleAd))
            intent.putExtra("EXTRAS_FOR_LISTING_FEE", forListingFee)
            intent.putExtra("EXTRAS_AD_PRODUCTS", JsonMapper.toBundle(adProducts))
            return intent
        }

        @JvmStatic
        fun createDeeplinkIntent(context: Context, simpleAd: SimpleAd, deeplink: Boolean): Intent {
            val intent = Intent(context, PromotionActivity::class.java)
            intent.putExtra("EXTRAS_TOKEN", simpleAd.id)
            intent.putExtra("EXTRAS_PROMOTE_AD", JsonMapper.toBundle(simpleAd))
            intent.putExtra("EXTRAS_VIA_DEEPLINK", deeplink)
            return intent
        }

        @JvmStatic
        fun launch(context: Context, simpleAd: SimpleAd, adProducts: AdProducts, forListingFee: Boolean) {
            // Launched with startActivity rather than for a result.
            context.startActivity(createIntent(context, simpleAd, adProducts, forListingFee))
        }
    }
}
