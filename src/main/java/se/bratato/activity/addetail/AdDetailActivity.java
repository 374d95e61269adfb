/*
 * Shows one classified ad from a swipeable list and runs the contact, apply, buy and owner actions
 * for it. onCreate reads an AdSequence from the intent (or wraps a single deeplinked GetAd), finds
 * every view and wires the listeners, then loadAd calls showAdSequence. showAdSequence sets the
 * isJob and isLocalJob flags, binds the lightweight SimpleAd at once through bindAdDetails, and
 * fetches the full GetAd. That result fills fullAd and currentAd, feeds bindAd and bindSafetyTips,
 * and is pushed through adSubject to taps that were waiting for it. Swiping or tapping a similar
 * ad starts a fresh instance of this activity; swiping also finishes this one.
 */
package se.bratato.activity.addetail;

import aa.AdTypeLabels;
import aa.CategoryChecks;
import util.DateFormats;
import util.DrawableSpan;
import util.ImageGallery;
import util.KeyboardHelper;
import aa.LinkSpan;
import util.MemberBadge;
import aa.ShareHelper;
import util.SwipeListener;
import util.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import fragments.AdDescriptionFragment;
import fragments.ApplyJobUrlDialog;
import fragments.BuyNowLauncher;
import fragments.CategoryLauncher;
import fragments.ContactSellerDialog;
import fragments.ResumeFormFields;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Severity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import com.bumptech.glide.load.engine.GlideException;

import rules.ErrorText;
import inputs.PhoneInputs;

import validators.FormValidator;
import validators.PhoneNumberFormValidator;

import validation.ValidationError;

import com.bumptech.glide.load.DataSource;

import images.ImageSize;
import images.ImageUrlBuilder;

import io.reactivex.subjects.PublishSubject;

import location.LocationItem;
import location.LocationRepository;

import banners.AdBannerManager;
import banners.BannerItem;
import banners.BannerSlugs;

import i9.AppLocale;
import session.SessionManager;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsDevice;
import analytics.AnalyticsParam;
import analytics.BuyerTracker;
import tracking.EventTracker;
import analytics.TapTracker;
import tracking.TrackingEvents;

import events.AdViewEvents;

import io.reactivex.Observable;

import category.Category2;
import category.CategoryRepository;

import io.reactivex.disposables.Disposable;

import chat.ChatRepository;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import text.StringUtils;

import se.bratato.Feature;
import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.ImageZoomActivity;
import se.bratato.activity.PromotionActivity;
import se.bratato.activity.RegisterActivity;
import se.bratato.activity.ReportAdActivity;
import se.bratato.activity.StaySafeActivity;
import se.bratato.activity.WebViewActivity;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.activity.myresume.MyResumeActivity;
import se.bratato.activity.postedit.PostEditAdActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.chat.response.Conversation;
import se.bratato.api.models.chat.response.GetConversation;
import se.bratato.api.models.request.JobSeekerProfileRequest;
import se.bratato.api.models.request.PostLead;
import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.Ad;
import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.ContactCard;
import se.bratato.api.models.response.GetAd;
import se.bratato.api.models.response.GetJobSeekerProfile;
import se.bratato.api.models.response.Images;
import se.bratato.api.models.response.JobSeekerProfileResponse;
import se.bratato.api.models.response.PhoneNumber;
import se.bratato.api.models.response.SerpType;
import se.bratato.api.models.response.Session;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.SimpleShop;
import se.bratato.api.models.response.SimpleSubShop;
import se.bratato.chat.ui.MessagesActivity;
import se.bratato.json.JsonMapper;
import se.bratato.mvvm.view.activity.PostAdV2Activity;
import se.bratato.shop.PropertyShopDetailActivity;
import se.bratato.shop.ShopDetailActivity;
import se.bratato.widget.AdItemView;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.LoadingButton;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import toast.Toast2;
import toast.ToastColor;

import androidx.core.content.ContextCompat;

import dialogs.ApplyViaDialog;
import dialogs.DeleteAdDialog;
import dialogs.SubShopCallDialog;
import dialogs.SuccessDialog;

import w9.ShopContext;

import com.bumptech.glide.Glide;

import localization.LocalizedText;

import formatting.StringHelper;

import z9.DateFormatter;
import z9.DateParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import lifecycle.ObserveSession;

/**
 * Implements DialogInterface.OnClickListener only so the lead-generation SuccessDialog can report
 * its OK button back here, where onClick dismisses it.
 */
public class AdDetailActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Boolean extra added by createIntentWithDelete; when true, onCreate opens the delete
     * confirmation right after the ad is loaded.
     */
    private static final String SHOW_DELETE_EXTRA = "EXTRA_SHOW_DELETE";
    /**
     * Bundle key for a serialized AdSequence; onCreate tries this key first and falls back to
     * EXTRAS_NAME_DEEPLINKING only when it yields nothing.
     */
    private static final String EXTRAS_NAME = "AdDetailActivityExtras";
    /**
     * Bundle key for a single serialized GetAd from a deeplink; onCreate wraps its ad in a
     * one-item AdSequence at position 0.
     */
    private static final String EXTRAS_NAME_DEEPLINKING = "AdDetailActivityExtrasDeeplinking";
    /**
     * Request code for the register screen opened when a signed-out user taps favorite;
     * onActivityResult toggles the favorite on RESULT_OK or RESULT_FIRST_USER.
     */
    private static final int REQUEST_CODE_FAVORITE = 398;
    /**
     * Emits the full GetAd once the fetch in showAdSequence succeeds, and terminates with the
     * error if it fails. A PublishSubject replays nothing, so contactSeller and the buy-now
     * listener subscribe to it only while fullAd or currentAd is still null, that is, while the
     * fetch is still pending.
     */
    private final PublishSubject<GetAd> adSubject = PublishSubject.create();
    private TextView priceText;
    private View buyNowPanel;
    private TextView locationText;
    private TextView timestampText;
    private BetterTextView promoteButton;
    private LoadingButton jobApplyButton;
    private LoadingButton emailApplyButton;
    private LoadingButton callApplyButton;
    private LoadingButton contactSellerButton;
    private LoadingButton contactBuyButton;
    private TextView shopNameText;
    private ImageView shopBanner;
    private ImageView shopLogo;
    private TextView memberSinceText;
    private ImageView nonJobMemberIcon;
    private TextView nonJobAuthorizedText;
    private BetterTextView nonJobVerifiedText;
    private ImageView nonJobVerifiedIcon;
    private ViewGroup similarAdsContainer;
    private View timestampTitle;
    private TextView titleText;
    private TextView saleByMemberTitle;
    private TextView descriptionText;
    private TextView descriptionSeeMore;
    private View descriptionSeeMoreDivider;
    private TextView negotiableText;
    private View progressView;
    private LoadingButton contactChatButton;
    private LoadingButton requestPropertyInfoButton;
    private ScrollView scrollView;
    private LinearLayout localJobPropertiesContainer;
    private ViewGroup propertiesContainer;
    private TextView discountText;
    private TextView freeDeliveryText;
    private TextView imageNumberText;
    private View mainContainer;
    private View mainAdContainer;
    private View mainDescriptionContainer;
    private View contactContainer;
    private ViewPager imagesPager;
    private View imagesPagerContainer;
    private FrameLayout leaderBannerContainer;
    private View imagesDivider;
    private View topPanelPadding;
    private FrameLayout middleBannerContainer;
    private FrameLayout dfpBannerContainer;
    private View featuredBadge;
    private View projectViewContainer;
    private ImageView jobImage;
    private ImageView jobImageSerp;
    private View jobImageFailed;
    private View jobImageContainer;
    private View jobImageProgress;
    private View jobFeaturedBadge;
    private View jobApplyContainer;
    private TextView jobApplyInfoText;
    private View contactOption;
    private View exploreDsdPanel;
    private View editActionView;
    private View deleteActionView;
    private View contactCallView;
    private View similarAdsPanel;
    private View similarAdsTitle;
    private View shopContainer;
    private View shopLogoFrame;
    private View shopAllAds;
    private TextView seeAllProjectAdsText;
    private View statisticsLayout;
    private View localJobContainer;
    private View localJobImageContainer;
    private ImageView localJobImageView;
    private View localJobImageProgress;
    private TextView localJobTitle;
    private View localJobFeaturedBadge;
    private TextView localJobAuthorizedText;
    private TextView localJobMemberText;
    private TextView localJobMemberSinceText;
    private ImageView localJobMemberIcon;
    private TextView localJobTimestamp;
    private TextView localJobVerifiedText;
    private ImageView localJobVerifiedIcon;
    private TextView aboutRoleText;
    private View aboutRoleContainerView;
    private View roleSeeMore;
    private View roleSeeMoreSeparator;
    private TextView staySafeText;
    private View staySafeDivider;
    private TextView safetyTipsText;
    private View seeAllSafetyTips;
    private View safetyTipsContainer;
    /**
     * Local mirror of the favorite state, flipped at once by toggleFavorite and overwritten by
     * refreshFavoriteState; onResume compares incoming favorite events against it to decide
     * whether to toggle.
     */
    private boolean isFavorite;
    /**
     * Null until onCreateOptionsMenu runs; refreshFavoriteState checks for null because
     * showAdSequence can call it before the menu exists.
     */
    private MenuItem favoriteMenuItem;
    /**
     * Set from the SimpleAd in showAdSequence before any binding; getScreenName,
     * bindContactOptions, bindImages and others branch on it.
     */
    private boolean isJob;
    /**
     * True only for job ads whose job version is 2; set in showAdSequence and left at false for
     * non-job ads, since each ad gets its own activity instance.
     */
    private boolean isLocalJob;
    /**
     * The list being browsed and the position shown; next and previous swipes build a new activity
     * from adSequence.next() or previous().
     */
    private AdSequence adSequence;
    /**
     * Handle of the in-flight full-ad fetch; disposed before a new fetch and in onDestroy, and set
     * back to null once a result is bound.
     */
    private Disposable adRequest;
    private Menu optionsMenu;
    /**
     * Full ad response; null until the fetch in showAdSequence succeeds, and also read by the
     * chat, call chooser and contact flows for safety tips and the contact dialog.
     */
    private GetAd fullAd;
    /**
     * Value of the "Version" response header from the resume forms fetch, sent back by
     * updateJobSeekerProfile with the profile update.
     */
    private String jobSeekerVersion;
    /**
     * Filled by applyWithResume; applyJobSeekerRequest builds its request from it, and
     * applyViaDashboard reads its completeness for tracking (0 when it is still null).
     */
    private GetJobSeekerProfile jobSeekerProfile;
    /**
     * What the job still needs from the applicant; taken from the ad in bindAd for local jobs and
     * from a fresh fetch in applyForJob, and cleared after a successful apply.
     */
    private SimpleAd.Job.MissingJobSeekerAttributes missingAttributes;
    /**
     * scrollX and scrollY hold the ad page's scroll position, saved when the first fragment covers
     * the page and restored by onBackPressed when the back stack empties.
     */
    private int scrollX;
    private int scrollY;
    private ImageView creativePreview;
    /**
     * The full Ad last passed to bindAd; stays null until the fetch succeeds, which is why
     * tracking calls and the buy-now flow check it before use.
     */
    private Ad currentAd;
    private View priceContainer;
    private TextView inNewProjectText;
    /**
     * Whether the lead-generation form is open; flipped by the get-quotes title and forced to
     * false after a successful submission.
     */
    private boolean leadDetailExpanded;
    /**
     * Kept in a field so onClick(DialogInterface, int) can dismiss the dialog when its OK button
     * is pressed.
     */
    private SuccessDialog successDialog;
    private View leadGenerationDetail;
    private View getQuotesButton;
    /**
     * Built in onCreate from the current ad's slug; its three banner streams are subscribed in
     * onCreate and append views into the matching containers.
     */
    private AdBannerManager adBannerManager;
    /**
     * Login-then-chat watcher started by the chat button for signed-out users; a later tap
     * disposes the previous one first, and onDestroy disposes it.
     */
    private Disposable loginRequest;
    /**
     * Created in onCreate before loadAd, because bindStatistics and bindPromoteButton attach it
     * during the first bind.
     */
    private View.OnClickListener promoteClickListener;

    /**
     * MINE hides every buyer-facing action and shows the owner's contact option; NOT_MINE and
     * UNKNOWN (signed out) both go through bindContactOptions.
     */
    private enum AdOwnership {
        MINE, NOT_MINE, UNKNOWN
    }

    /**
     * Called by setLoadingState(true) and bindSimilarAds so that rebinding replaces the cards
     * instead of stacking a second set.
     */
    private void clearSimilarAds() {
        similarAdsContainer.removeAllViews();
    }

    /**
     * Opens the contact-seller dialog, waiting for the full ad when it has not arrived yet.
     */
    private void contactSeller() {
        // Without the full ad the button shows a spinner and the dialog opens from adSubject once
        // the pending fetch emits; showContactDialog then clears the spinner. If the fetch fails,
        // the error handler clears it instead.
        if (fullAd == null) {
            contactSellerButton.setLoading(true);

            adSubject.subscribe(this::showContactDialog, new ErrorHandler() {
                @Override
                protected void onCode(int code) {
                    super.onCode(code);
                    contactSellerButton.setLoading(false);
                }
            });
        } else {
            ContactSellerDialog.newInstance(fullAd).show(getSupportFragmentManager(), "contact_seller");
        }
    }

    /**
     * Wraps the list and the start position in an AdSequence and stores it as a bundle under
     * EXTRAS_NAME; for example, a similar-ad tap passes a one-item list and position 0.
     */
    public static Intent createIntent(Context context, List<SimpleAd> ads, int pagePosition) {
        AdSequence adSequence = new AdSequence(ads, pagePosition);
        return new Intent(context, AdDetailActivity.class)
                .putExtra(EXTRAS_NAME, JsonMapper.toBundle(adSequence));
    }

    /**
     * Does nothing unless the signed-in account owns the ad. When the dialog reports a result, the
     * string it emits is ignored: the ad id goes back as the "ad" extra with RESULT_OK, and the
     * screen closes.
     */
    private void confirmDeleteAd(SimpleAd ad) {
        if (!SessionManager.isOwnAccount(ad.getAccount().getId())) {
            return;
        }
        final DeleteAdDialog dialog = DeleteAdDialog.newInstance(ad);
        dialog.results().subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                Intent updateIntent = new Intent();
                updateIntent.putExtra("ad", ad.getId());
                setResult(RESULT_OK, updateIntent);
                finish();
            }
        }, new ErrorHandler());
        dialog.show(getSupportFragmentManager(), "delete_ad_dialog_fragment");
    }

    /**
     * Same intent as createIntent plus SHOW_DELETE_EXTRA, so the screen opens straight into the
     * delete confirmation.
     */
    public static Intent createIntentWithDelete(final Context context, final List<SimpleAd> ads,
                                                int startPosition, boolean showDeleteOption) {
        Intent intent = createIntent(context, ads, startPosition);
        intent.putExtra(SHOW_DELETE_EXTRA, showDeleteOption);
        return intent;
    }

    /**
     * Shows the full description in a fullscreen dialog; this is the target of the see-more link
     * set up in bindDescription.
     */
    private void showDescriptionDialog(final Ad ad) {
        final View view = getLayoutInflater().inflate(R.layout.ad_detail_dialog_description, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setContentView(view);
        final ImageView closeView = view.findViewById(R.id.description_close);
        BetterTextView descriptionTextView = view.findViewById(R.id.description_text);
        descriptionTextView.setText(ad.getDescription());
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Same buy-now condition that makes bindDescription show see-more, so the tabs appear
        // exactly when see-more was forced by buy-now info rather than by length.
        if (ad.getFeatures().isBuyNow() && ad.hasBuyNowInfo()) {
            TabLayout tabLayout = view.findViewById(R.id.tab_buy_now);
            TextView itemText = view.findViewById(R.id.tab_item_text);
            bindBuyNowTabs(ad, tabLayout, itemText);
        }
        dialog.show();
    }

    /**
     * Used only by the swipe handlers to carry the shifted sequence into the replacement activity.
     */
    private static Intent createIntentFromSequence(Context context, AdSequence adSequence) {
        return new Intent(context, AdDetailActivity.class).putExtra(EXTRAS_NAME, JsonMapper.toBundle(adSequence));
    }

    /**
     * Call flow for project (sub-shop) ads, reached from the request-info button that
     * bindContactOptions shows only for SUB_SHOP categories. It needs currentAd, so it returns
     * early before the full ad arrives. Only the first shop phone number and the shop email are
     * read; either one stays null when the contact card lacks it, and both are passed to
     * SubShopCallDialog as they are.
     */
    private void callSeller() {
        if (currentAd == null) {
            return;
        }
        Analytics.trackEvent(getScreenName(), "Call");
        EventTracker.trackEvent(getScreenName(), "Contact Developer", "Sub Shop Id", currentAd.getSubShop().getId());

        new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.NEW_DEVELOPMENT_CALL);

        String phoneNumber = null;
        String email = null;
        if (currentAd.getShop().getContactCard().hasPhoneNumbers()) {
            phoneNumber = currentAd.getShop().getContactCard().getPhoneNumbers().get(0).getNumber();
        }
        if (currentAd.getShop().getContactCard().hasEmail()) {
            email = currentAd.getShop().getContactCard().getEmail();
        }

        new SubShopCallDialog(getContext()).show(currentAd.getSubShop(), phoneNumber, email);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing instance of this
     * screen in the task, so repeated deeplinks do not pile up ad screens.
     */
    public static Intent createDeeplinkIntent(Context context, GetAd ad) {
        Intent intent = new Intent(context, AdDetailActivity.class)
                .putExtra(EXTRAS_NAME_DEEPLINKING, JsonMapper.toBundle(ad));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns quietly when the menu is not created yet. showFragment hides share and favorite
     * while a fragment covers the ad, and onBackPressed shows them again when the back stack
     * empties.
     */
    private void setShareFavoriteVisible(boolean visible) {
        if (optionsMenu == null) {
            return;
        }
        optionsMenu.findItem(R.id.action_share).setVisible(visible);
        optionsMenu.findItem(R.id.action_favorite).setVisible(visible);
    }

    /**
     * Loads the user's resume forms, keeps the Version header and profile, then either shows a
     * form for what the job still requires or pushes the existing profile through
     * updateJobSeekerProfile, which applies on success. For example, if missingAttributes has an
     * empty section list and mandateResume false, no form is shown and the update-then-apply path
     * runs.
     */
    private void applyWithResume(final LoadingButton button) {
        button.setLoading(true);
        ApiWrapper.getMyResumeForms().subscribe(new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse httpResponse) {
                jobSeekerVersion = httpResponse.getHeader("Version");
                JobSeekerProfileResponse profileResponse = httpResponse.getModel(JobSeekerProfileResponse.class);
                jobSeekerProfile = new GetJobSeekerProfile(
                        profileResponse);
                // Same test as the first half of needsJobSeekerProfile, without the has-profile
                // check: a user with no profile but nothing missing skips the form.
                if (missingAttributes != null &&
                        ((missingAttributes.getSections() != null && missingAttributes.getSections().size() != 0)
                                || (missingAttributes.getMandateResume() != null && missingAttributes.getMandateResume()))) {
                    // The loading state ends here only on the form path; on the update path
                    // updateJobSeekerProfile keeps the button loading until applyViaDashboard
                    // finishes.
                    button.setLoading(false);
                    List<AdFormField> fields =
                            jobSeekerProfile.getAdFormField(missingAttributes);
                    showFragment(ResumeFormFields.newInstance(fields, missingAttributes.getMandateResume()));
                } else {
                    updateJobSeekerProfile(jobSeekerProfile.getJobSeekerRequest(), button);
                }
            }
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                super.onCode(code);
                button.setLoading(false);
            }
        });
    }

    /**
     * Each swipe replaces the screen rather than rebinding it: a new activity is started on the
     * shifted sequence, this one is finished, and the slide animation runs right to left.
     */
    private void goToNextAd() {
        Analytics.trackEvent(getScreenName(), "NextAd");
        EventTracker.trackEvent(getScreenName(), "NextAd");
        startActivity(createIntentFromSequence(getContext(), adSequence.next()));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Screen label for analytics and the Bugsnag context: a job of version 2 gives
     * "LocalJobDetails", any other job gives "AdDetailsJob", and everything else gives
     * "AdDetails".
     */
    private String getScreenName() {
        if (isJob) {
            if (isLocalJob) {
                return "LocalJobDetails";
            } else {
                return "AdDetailsJob";
            }
        } else {
            return "AdDetails";
        }
    }

    /**
     * Mirror of goToNextAd, stepping backwards with the opposite slide animation.
     */
    private void goToPreviousAd() {
        Analytics.trackEvent(getScreenName(), "PreviousAd");
        EventTracker.trackEvent(getScreenName(), "PreviousAd");
        startActivity(createIntentFromSequence(getContext(), adSequence.previous()));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Reuses the description dialog layout with a title; the verified-seller and verified-employer
     * info icons use it.
     */
    private void showInfoDialog(String title, String description) {
        final View view = getLayoutInflater().inflate(R.layout.ad_detail_dialog_description, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setContentView(view);

        final ImageView close = view.findViewById(R.id.description_close);
        BetterTextView descriptionTitle = view.findViewById(R.id.ad_detail_dialog_title);
        BetterTextView descriptionTextView = view.findViewById(R.id.description_text);

        descriptionTitle.setText(title);
        descriptionTextView.setText(description);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * True when the job lists missing sections, demands a resume, or the session has no job seeker
     * profile at all. For example, with missingAttributes null and no stored profile, the result
     * is true and the resume path runs.
     */
    private boolean needsJobSeekerProfile() {
        return (missingAttributes != null && ((missingAttributes.getSections() != null &&
                missingAttributes.getSections().size() != 0)
                || (missingAttributes.getMandateResume() != null && missingAttributes.getMandateResume()))
        ) || !SessionManager.INSTANCE.hasJobSeekerProfile();
    }

    /**
     * Opens the conversation about this ad, from the local cache when possible.
     */
    private void openChat(final SimpleAd ad) {
        // The cache is keyed by ad id and seller account id; a hit opens the conversation at once
        // with no network call.
        Conversation conversation = ChatRepository.INSTANCE.findConversation(ad.getId(), ad.getAccount().getId());
        if (conversation == null) {
            contactChatButton.setLoading(true);
            ApiWrapper.getConversation(ad.getId()).subscribe(new Consumer<GetConversation>() {
                @Override
                public void accept(GetConversation response) {
                    contactChatButton.setLoading(false);
                    // An existing conversation is opened and cached; with none, a new-conversation
                    // screen is built from fullAd. If fullAd is missing, nothing opens and the
                    // case is only reported to Bugsnag.
                    if (response != null && response.getConversation() != null) {
                        startActivity(MessagesActivity.createConversationIntent(AdDetailActivity.this,
                                JsonMapper.toJson(response.getConversation())));
                        ChatRepository.INSTANCE.cacheConversation(response.getConversation());
                    } else {
                        if (fullAd != null) {
                            startActivity(MessagesActivity.createAdIntent(AdDetailActivity.this, fullAd));
                        } else {
                            Bugsnag.notify(new NullPointerException("GetAd can not be null"), Severity.ERROR);
                        }
                    }
                }
            }, new ErrorHandler() {
                @Override
                protected void onCode(int code) {
                    contactChatButton.setLoading(false);
                    // A 401 here is shown as a blocked-conversation toast instead of the generic
                    // handling in ErrorHandler.
                    if (code == 401) {
                        new Toast2(BratatoApplication.appContext, ToastColor.YELLOW)
                                .show(R.string.messages_error_conversation_blocked_2);
                    } else {
                        super.onCode(code);
                    }
                }
            });
        } else {
            startActivity(MessagesActivity.createConversationIntent(AdDetailActivity.this, JsonMapper.toJson(conversation)));
        }
    }

    private void onContactClick(View v) {
        contactSeller();
    }

    /**
     * Collects every phone number on the seller's contact card into a chooser dialog, after
     * recording the call in the analytics streams.
     */
    private void onCallClick(View v) {
        final SimpleAd ad = adSequence.current();
        final int categoryId = ad.getCategory().getId();
        final int locationId = ad.getLocation().getId();
        final String categoryName = CategoryRepository.INSTANCE.getCategoryName(categoryId);
        Analytics.trackEvent(
                getScreenName(),
                "Call",
                categoryName,
                AnalyticsParam.categoryName(categoryName),
                AnalyticsParam.categoryId(categoryId),
                AnalyticsParam.locationId(locationId)
        );
        EventTracker.trackEvent(getScreenName(), "Call", String.valueOf(categoryId), ad.getId());

        new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.UNIQUE_BUYERS, ad);
        new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.TOTAL_BUYERS, ad);

        new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_DETAILS_TAP_CALL);

        new BuyerTracker(BratatoApplication.appContext).trackCategory(categoryName);
        new AnalyticsClient(BratatoApplication.appContext).logCategory(categoryName);
        // The REPLY event needs the full ad, so it is skipped for taps made before the fetch
        // completes; the other events above use only the SimpleAd.
        if (currentAd != null) {

            TrackingEvents.trackEvent(TrackingEvents.EventType.REPLY, currentAd.getCategory().getId(),
                    currentAd.getLocation().getId(), currentAd,
                    Arrays.asList(TrackingEvents.EventAction.EVENT_ACTION_CALL));
        }
        final List<String> phones = new ArrayList<>();
        for (PhoneNumber phoneNumber : ad.getContactCard().getPhoneNumbers()) {
            phones.add(phoneNumber.getNumber());
        }

        final String title = LocalizedText.format(R.string.ad_detail_call, "name",
                adSequence.current().getContactCard().getName());
        // Safety tips come from the full ad when it has any; otherwise an empty list is passed,
        // for example when the tap comes before the fetch.
        ChooserDialog.newInstance(title, categoryId, locationId, phones,
                fullAd != null && fullAd.hasSafetyTips() ? fullAd.getSafetyTips() : new ArrayList<String>())
                .show(getSupportFragmentManager(), "chooser_dialog");
    }

    /**
     * The icon and isFavorite change immediately, before the server call finishes; only a
     * successful add records the AD_FAVOURITE tracking event.
     */
    private void toggleFavorite() {
        if (isFavorite) {
            favoriteMenuItem.setIcon(R.drawable.ic_menu_favorite_deselected);
            SessionManager.INSTANCE.removeFavorite(adSequence.current()).subscribe(new Action() {

                @Override
                public void run() {
                }

            }, new ErrorHandler());
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_menu_favorite_selected);
            SessionManager.INSTANCE.addFavorite(adSequence.current()).subscribe(new Action() {

                @Override
                public void run() {
                    final SimpleAd ad = adSequence.current();
                    TrackingEvents.trackEvent(
                            TrackingEvents.EventType.AD_FAVOURITE,
                            ad.getCategory().getId(),
                            ad.getLocation().getId(),
                            ad
                    );
                }

            }, new ErrorHandler());
        }
        isFavorite = !isFavorite;
    }

    private void onCallSellerClick(View v) {
        callSeller();
    }

    /**
     * Subscribes to the stored favorite state of the current ad and updates the icon and flag only
     * once the menu item exists; showAdSequence, onCreateOptionsMenu and onSessionChanged call it.
     */
    private void refreshFavoriteState() {
        SessionManager.INSTANCE.observeFavorite(adSequence.current().getId()).subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(final Boolean result) {
                if (favoriteMenuItem != null) {
                    favoriteMenuItem.setIcon(result ? R.drawable.ic_menu_favorite_selected
                            : R.drawable.ic_menu_favorite_deselected);
                    isFavorite = result;
                }
            }

        });
    }

    private void onCallApplyClick(View v) {
        applyByPhone(adSequence.current());
    }

    /**
     * Records the promote tap (account id when signed in, null otherwise), then opens
     * PromotionActivity for the current ad.
     */
    private void onPromoteClick(View view) {
        final SimpleAd ad = adSequence.current();
        SessionManager sessionManager = SessionManager.INSTANCE;
        if (sessionManager.isLoggedIn()) {
            EventTracker.trackEvent(getScreenName(), "PromoteAd", sessionManager.getAccountId(), ad.getId());
        } else {
            EventTracker.trackEvent(getScreenName(), "PromoteAd", null, ad.getId());
        }
        new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.PROMOTE_AD_TAP, ad);

        Map<TrackingEvents.EventParam, Object> details = new HashMap<>();
        details.put(TrackingEvents.EventParam.PAGE, "Ad Details");
        TrackingEvents.trackEvent(
                TrackingEvents.EventType.PROMOTE_AD,
                ad.getCategory().getId(),
                ad.getLocation().getId(),
                ad,
                details
        );
        // Location and category are resolved to their tree roots so the analytics call can send
        // both parent and leaf values.
        LocationRepository locationRepository = LocationRepository.INSTANCE;
        LocationItem.LocationNode locationNode = locationRepository.getLocation(ad.getLocation().getId());
        LocationItem.LocationNode locationRoot = locationNode.getRoot();
        Category2 category = CategoryRepository.INSTANCE.getCategory(ad.getCategory().getId());
        Category2 categoryRoot = category.getRoot();

        Analytics.trackEvent(
                getScreenName(),
                "PromoteAd",
                "",
                AnalyticsParam.adId(ad.getId()),
                AnalyticsParam.adTitle(ad.getTitle()),
                AnalyticsParam.buyNow(ad.getFeatures().isBuyNow() ? "Yes" : "No"),
                AnalyticsParam.parentCategoryName(categoryRoot.getName()),
                AnalyticsParam.parentCategoryId(categoryRoot.getId().toString()),
                AnalyticsParam.parentCategoryKey(categoryRoot.getKey()),
                AnalyticsParam.categoryName(categoryRoot.getName()),
                AnalyticsParam.categoryId(category.getId().toString()),
                AnalyticsParam.parentLocationName(locationRoot.getName()),
                AnalyticsParam.parentLocationId(Integer.toString(locationRoot.getId())),
                AnalyticsParam.locationName(locationNode.getName()),
                AnalyticsParam.locationId(Integer.toString(locationNode.getId())),
                AnalyticsParam.deviceInfo(AnalyticsDevice.getDeviceInfo()),
                AnalyticsParam.price(ad.getPriceInNumber()),
                AnalyticsParam.platform(AnalyticsDevice.getPlatform()),
                AnalyticsParam.adType(AnalyticsDevice.getAdTypeName(ad.getType())),
                AnalyticsParam.shopName(ad.hasShop() ? ad.getShop().getName() : ""),
                AnalyticsParam.loggedIn(sessionManager.isLoggedIn() ? "Yes" : "No")
        );

        startActivity(PromotionActivity.createDeeplinkIntent(this, adSequence.current(), false));
    }

    private void onShopClick(View v) {
        openShop();
    }

    private void onVerifiedEmployerClick(View v) {
        showInfoDialog(getString(R.string.verified_employer_info_title),
                getString(R.string.verified_employer_info_description));
    }

    private void onVerifiedSellerClick(View v) {
        showInfoDialog(getString(R.string.verified_seller_info_title),
                getString(R.string.verified_seller_info_description));
    }

    private void onShopNameClick(View v) {
        openShop();
    }

    /**
     * Project ads route the see-all link here from bindShop; openSubShop opens a screen only for
     * property projects.
     */
    private void onSeeAllProjectAds(final Ad ad, View view) {
        openSubShop(ad);
    }

    private void onSeeAllShopAds(final Ad ad, View view) {
        if (ad.hasSubShop()) {
            openSubShop(ad);
        }
        openShop();
        TapTracker.INSTANCE.track(getScreenName(), "SeeAll_MemberLink");
        EventTracker.trackEvent(getScreenName(), "SeeAll_MemberLink");
    }

    /**
     * Callback for the adSubject subscription in contactSeller; it shows the dialog and then
     * clears the spinner that contactSeller set.
     */
    private void showContactDialog(GetAd ad) {
        ContactSellerDialog dialog = ContactSellerDialog.newInstance(ad);
        dialog.show(getSupportFragmentManager(), "contact_seller");
        contactSellerButton.setLoading(false);
    }

    /**
     * Needs both a shop and a sub-shop, and only PROPERTY sub-shops open a screen; any other
     * sub-shop type leaves the tap without effect.
     */
    private void openSubShop(Ad ad) {
        if (ad.hasShop() && ad.hasSubShop()) {
            final ShopContext shopContext = new ShopContext(ad.getShop(), ad.getSubShop());

            if (shopContext.getSubShop().getType() == SimpleSubShop.SubShopType.PROPERTY) {
                startActivity(PropertyShopDetailActivity.createExtrasIntent(this, shopContext));
            }
        }
    }

    /**
     * The tap is tracked even when no shop screen opens, for example before currentAd is bound.
     */
    private void openShop() {
        if (currentAd != null && currentAd.hasShop()) {
            startActivity(ShopDetailActivity.newIntent(this, currentAd.getShop()));
        }
        TapTracker.INSTANCE.track(getScreenName(), "Tap_AdDetail_MemberLink");
        EventTracker.trackEvent(getScreenName(), "AdDetail_MemberLink");

    }

    /**
     * Sends the user to the main screen's doorstep-delivery landing section and closes this ad.
     */
    private void openDsdLanding(final View view) {
        startActivity(MainActivity.createTargetIntent(getContext(), Section.DSD_LANDING_PAGE));
        finish();
    }

    /**
     * Covers the ad page with a fragment on the back stack; onBackPressed undoes the hiding when
     * the stack empties.
     */
    private void showFragment(Fragment fragment) {
        mainContainer.setVisibility(View.GONE);
        setShareFavoriteVisible(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The scroll position is saved only for the first fragment, so a second fragment on top
        // cannot overwrite the ad page's position with the hidden page's values.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            scrollX = scrollView.getScrollX();
            scrollY = scrollView.getScrollY();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.ad_detail_fragment_container, fragment, fragment.getTag())
                .addToBackStack(fragment.getTag())
                .commit();
        // Runs the commit at once, so the back stack count is already current for code that reads
        // it right after this call.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Loading hides the sections that depend on the full ad and drops old similar ads. Turning
     * loading off only hides the spinner, because bindAd and bindSimilarAds have already set those
     * sections' visibility.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            clearSimilarAds();
            ViewUtils.setVisibility(View.GONE, mainDescriptionContainer, locationText, propertiesContainer,
                    timestampTitle, timestampText, buyNowPanel, similarAdsPanel);
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private void openUrl(String urlString, final View view) {
        String fixedUrl = urlString.startsWith("http") ? urlString : "https://" + urlString;

        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(fixedUrl));

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens the stay-safe screen for the full ad's category; bindSafetyTips wires it to the
     * see-all link.
     */
    private void openStaySafe(GetAd ad, View view) {
        startActivity(StaySafeActivity.createIntentForCategory(getContext(), ad.getAd().getCategory().getId()));
    }

    /**
     * Owner-only statistics block, called from bindAd for the account's own ads; it returns
     * without showing anything when the ad has no date.
     */
    private void bindStatistics(SimpleAd ad) {
        if (ad.getDate() == null) {
            return;
        }
        statisticsLayout.setVisibility(View.VISIBLE);

        View statisticsContainer = statisticsLayout.findViewById(R.id.ad_detail_statistics_container);
        TextView adViewsText = statisticsLayout.findViewById(R.id.ad_detail_statistics_ad_views);
        TextView leadsViewText = statisticsLayout.findViewById(R.id.ad_detail_statistics_leads);
        View leadsSeparator = statisticsLayout.findViewById(R.id.leadsSeparator);
        TextView adDaysText = statisticsLayout.findViewById(R.id.ad_detail_statistics_heading);
        TextView promoteMemberText = (BetterTextView) statisticsLayout.findViewById(R.id.ad_detail_promote_member);

        // Age in days from the creation timestamp; for example, an ad created three days ago gives
        // 3 and the "days" plural text, while 0 shows the live-now text.
        long createdAtDate = DateFormats.parse("yyyy-MM-dd'T'HH:mm:ss", ad.getDate());
        int noOfDays = DateFormats.daysSince(createdAtDate);

        if (noOfDays > 0) {
            // The number is formatted with the app locale, the same way it is inserted into the
            // text, so indexOf can find it. For example, with "3" at offset 12 the bold span
            // covers 12 to 13.
            String daysString = String.format(AppLocale.INSTANCE.getLocale(), "%d", noOfDays);
            String daysText = LocalizedText.formatPlural(R.plurals.ad_detail_statistics_ad_days, noOfDays,
                    "no_of_days", daysString);

            int daysOffset = StringUtils.indexOf(daysText, daysString);
            SpannableString title = new SpannableString(daysText);
            title.setSpan(new StyleSpan(Typeface.BOLD), daysOffset, daysOffset + daysString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            adDaysText.setText(title);
        } else {
            adDaysText.setText(R.string.ad_detail_statistics_live_now);
        }

        SimpleAd.Promotions promotions = adSequence.current().getPromotions();
        // With all four promotions active the link is disabled and gets no listener; if any one is
        // missing, it opens the promotion flow through promoteClickListener.
        if (promotions.isBumpUp() &&
                promotions.isTopAd() &&
                promotions.isUrgentAd() &&
                promotions.isSpotlight()) {
            promoteMemberText.setEnabled(false);
        } else {
            promoteMemberText.setOnClickListener(promoteClickListener);
        }

        if (isJob) {
            leadsViewText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_lead_job, 0, 0, 0);
            adViewsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_view_job, 0, 0, 0);
        }

        // Each count is shown only when it is present and above zero, and the separator only when
        // both are. For example, 12 views and 0 leads show the views line alone.
        if (ad.hasStatistics()) {
            statisticsLayout.findViewById(R.id.adDetailsLeadsTitle).setVisibility(View.VISIBLE);

            Integer totalViews = ad.getStatistics().getViews();
            Integer totalLeads = ad.getStatistics().getLeads();

            if (totalViews != null && totalViews > 0) {
                ViewUtils.setVisibility(View.VISIBLE, adViewsText, statisticsContainer);
                String viewsString = String.format(AppLocale.INSTANCE.getLocale(), "%d", totalViews);
                String viewsText = LocalizedText.formatPlural(R.plurals.ad_detail_statistics_views, totalViews,
                        "no_of_views", viewsString);
                SpannableString viewsCount = new SpannableString(viewsText);
                int viewsOffset = StringUtils.indexOf(viewsText, viewsString);
                viewsCount.setSpan(new StyleSpan(Typeface.BOLD), viewsOffset, viewsOffset + viewsString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                adViewsText.setText(viewsCount);
            }

            if (totalLeads != null && totalLeads > 0) {
                ViewUtils.setVisibility(View.VISIBLE, leadsViewText, statisticsContainer);
                String leadsString = String.format(AppLocale.INSTANCE.getLocale(), "%d", totalLeads);
                String leadsText = LocalizedText.formatPlural(R.plurals.ad_detail_statistics_leads, totalLeads,
                        "no_of_leads", leadsString);
                SpannableString leadsCount = new SpannableString(leadsText);
                int leadsOffset = StringUtils.indexOf(leadsText, leadsString);
                leadsCount.setSpan(new StyleSpan(Typeface.BOLD), leadsOffset, leadsOffset + leadsString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                leadsViewText.setText(leadsCount);
            }

            if (totalViews != null && totalViews > 0 && totalLeads != null && totalLeads > 0) {
                leadsSeparator.setVisibility(View.VISIBLE);
            }

        } else {
            // Without statistics, non-paying owners get a become-member sentence whose link word
            // opens the membership page in a browser.
            if (!ad.isByPayingMember()) {
                TextView becomeMemberText = statisticsLayout.findViewById(R.id.ad_detail_statistics_become_member);
                ViewUtils.setVisible(becomeMemberText, true);
                String memberLink = getString(R.string.ad_detail_statistics_become_member_link);
                String becomeMemberMessage = LocalizedText.format(R.string.ad_detail_statistics_become_member,
                        "member_link", memberLink);

                // The clickable range is found by searching the formatted sentence for the link
                // word, so the span covers just that word wherever the translation puts it.
                int becomeMemberOffset = StringUtils.indexOf(becomeMemberMessage, memberLink);
                SpannableString becomeMemberString = new SpannableString(becomeMemberMessage);

                ClickableSpan becomeMemberLink = new LinkSpan(getContext()) {

                    @Override
                    public void onClick(View widget) {
                        // Open the membership web page
                        startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(KeyboardHelper.buildUrl("/membership")))
                        );
                    }

                };
                becomeMemberString.setSpan(
                        becomeMemberLink,
                        becomeMemberOffset,
                        becomeMemberOffset + memberLink.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                becomeMemberText.setMovementMethod(LinkMovementMethod.getInstance());
                becomeMemberText.setText(becomeMemberString);
            }
        }
    }

    /**
     * Buyer-protection panel for buy-now ads. The text names the protecting party: the app name
     * with a truck icon for LEADS_AND_FULFILLMENT, otherwise the shop name as a link, or the
     * contact name when there is no shop.
     */
    private void bindBuyNow(Ad ad) {
        if (ad.getFeatures().isBuyNow()) {
            buyNowPanel.findViewById(R.id.view_pay_online);
            BetterTextView buyNowInfo = buyNowPanel.findViewById(R.id.buy_now_fulfillment);
            ViewGroup buyNowDividerView = buyNowPanel.findViewById(R.id.buy_now_view_divider);

            ViewUtils.setVisible(buyNowPanel, true);

            if (ad.getBuyNowOptions().getServiceType() == SimpleAd.ServiceType.LEADS_AND_FULFILLMENT) {
                buyNowInfo.setText(
                        LocalizedText.format(
                                R.string.buy_now_buyer_protection,
                                "user",
                                getString(R.string.app_name)
                        )
                );
                buyNowInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_truck, 0, 0);

            } else {
                if (ad.hasShop()) {
                    String shopName = ad.getShop().getName();
                    String buyerProtectionRaw = LocalizedText.format(
                            R.string.buy_now_buyer_protection,
                            "user",
                            shopName
                    );
                    SpannableString buyerProtectionSpan = new SpannableString(buyerProtectionRaw);
                    ClickableSpan shopClick = new LinkSpan(getContext()) {

                        @Override
                        public void onClick(View widget) {
                            openShop();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Drops the bold style that the parent span would draw, so the shop
                            // name stays at the weight of the rest of the sentence.
                            ds.setFakeBoldText(false);
                        }
                    };

                    // Apply the shop click action span only on the "user" section and not the entire sentence
                    int i = buyerProtectionRaw.indexOf(shopName);
                    buyerProtectionSpan.setSpan(shopClick, i, i + shopName.length(), 0);
                    buyNowInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    buyNowInfo.setText(buyerProtectionSpan);
                    buyNowInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_prod_shop, 0, 0);

                } else {
                    buyNowInfo.setText(LocalizedText.format(R.string.buy_now_buyer_protection,
                            "user",
                            ad.getContactCard().getName()));
                    buyNowInfo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_prod_shop, 0, 0);
                }
            }

        } else {
            ViewUtils.setVisible(buyNowPanel, false);
        }
    }

    /**
     * Chooses which contact controls a non-owner sees.
     */
    private void bindContactOptions() {
        SimpleAd ad = adSequence.current();
        ContactCard contactCard = ad.getContactCard();
        CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
        Category2 category = categoryRepository.getCategory(ad.getCategory().getId());

        // Project categories (SUB_SHOP) show only the request-info button and return, whatever the
        // ad type.
        if (category != null && category.getSerpType() == SerpType.SUB_SHOP) {
            ViewUtils.setVisibility(View.GONE, contactSellerButton, contactBuyButton, contactCallView, contactChatButton,
                    callApplyButton, emailApplyButton, jobApplyContainer);
            ViewUtils.setVisible(requestPropertyInfoButton, true);
            return;
        }
        ViewUtils.setVisible(requestPropertyInfoButton, false);

        if (isJob) {
            // Local jobs offer email apply when the dashboard has an email, and call apply when a
            // phone list or a single number exists; other jobs get the shared apply container.
            if (isLocalJob) {
                ViewUtils.setVisibility(View.GONE, contactSellerButton, contactBuyButton, contactCallView, contactChatButton);
                ViewUtils.setVisible(emailApplyButton, ad.getJob().getApplyVia().hasDashboardEmail());
                ViewUtils.setVisible(callApplyButton, ad.getJob().getApplyVia().hasPhoneNumbers() ||
                        ad.getJob().getApplyVia().getPhoneNumber() != null);
            } else {
                ViewUtils.setVisibility(View.GONE, contactSellerButton, contactBuyButton, contactCallView, contactChatButton);
                ViewUtils.setVisible(jobApplyContainer, true);
            }
        } else {
            if (adSequence.current().getFeatures().isBuyNow()) {
                ViewUtils.setVisibility(View.GONE, jobApplyContainer, callApplyButton, emailApplyButton);
                ViewUtils.setVisible(contactBuyButton, true);
                // A buy-now ad with both phones and chat collapses call and chat into one
                // contact-seller button; with only one of them, that control shows directly. For
                // example, one phone and chat disabled shows the call view only.
                if (contactCard.getPhoneNumbers() != null && !contactCard.getPhoneNumbers().isEmpty()
                        && contactCard.isChatEnabled()) {
                    ViewUtils.setVisibility(View.GONE, contactCallView, contactChatButton);
                    ViewUtils.setVisible(contactSellerButton, true);
                } else {
                    ViewUtils.setVisible(contactSellerButton, false);
                    ViewUtils.setVisible(contactCallView, contactCard.getPhoneNumbers() != null &&
                            !contactCard.getPhoneNumbers().isEmpty());
                    ViewUtils.setVisible(contactChatButton, contactCard.isChatEnabled());
                }
            } else {
                ViewUtils.setVisibility(View.GONE, contactSellerButton, contactBuyButton, jobApplyContainer,
                        callApplyButton, emailApplyButton);
                contactCallView.setVisibility(contactCard.getPhoneNumbers() != null && !contactCard.getPhoneNumbers().isEmpty() ? View.VISIBLE
                        : View.GONE);
                contactChatButton.setVisibility(contactCard.isChatEnabled() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills both the regular description and the local-job about-role text with the same
     * description.
     */
    private void bindDescription(final Ad ad) {
        descriptionText.setText(ad.getDescription());
        aboutRoleText.setText(ad.getDescription());

        // With creatives, the text shrinks to two lines and a preview image loads above it.
        if (ad.hasCreatives()) {
            descriptionText.setMaxLines(2);
            ViewUtils.setVisible(creativePreview, true);
            ImageUrlBuilder creativeUrl = ImageUrlBuilder
                    .of(ad.getCreatives().getBaseUri(), ad.getCreatives().getFirstId())
                    .size(ImageSize.CREATIVE);

            Glide
                    .with(getContext())
                    .load(creativeUrl)
                    .into(creativePreview);
        }

        // The line count is known only after layout, so the see-more decision runs in a global
        // layout listener. The listener removes itself only once see-more is shown; otherwise it
        // runs again on every layout pass.
        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // See-more is forced for buy-now ads with extra info, or appears when the text
                // runs past six lines. For example, an eight-line plain description is cut to six
                // lines with an ellipsis and see-more opens the full dialog.
                boolean shouldDisplay = (ad.getFeatures().isBuyNow() &&
                        ad.hasBuyNowInfo()) || descriptionText.getLineCount() > 6;
                if (shouldDisplay) {
                    descriptionSeeMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right_grey, 0);
                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewUtils.setVisibility(View.VISIBLE, descriptionSeeMore, descriptionSeeMoreDivider);
                    descriptionText.setMaxLines(6);
                    descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                    descriptionText.invalidate();
                    descriptionSeeMore.setOnClickListener((view) -> {
                        showDescriptionDialog(ad);
                    });
                }
            }
        });
    }

    /**
     * Doorstep-delivery promo, shown only in buy-now categories; buy-now ads get the great-deals
     * text, the others in such categories get the safe-delivery text.
     */
    private void bindExploreDsd(Ad ad) {
        if (!ad.isBuyNowCategory()) {
            ViewUtils.setVisible(exploreDsdPanel, false);
        } else {
            TextView dsdTipText = exploreDsdPanel.findViewById(R.id.ad_detail_explore_dsd_text);
            View exploreDsd = exploreDsdPanel.findViewById(R.id.ad_detail_explore_dsd);

            int key = ad.getFeatures().isBuyNow() ? R.string.explore_dsd_great_deals :
                    R.string.explore_dsd_safe_delivery;
            // The placeholder token is inserted into the translation and then covered by an icon
            // span. For example, a token found at 10 gives a span from 10 to 32, since the token
            // is 22 characters long.
            String localized =
                    LocalizedText.format(key,
                            "doorstep_delivery", "ICON_DOORSTEP_DELIVERY");
            SpannableStringBuilder sb = new SpannableStringBuilder(localized);

            int start = localized.indexOf("ICON_DOORSTEP_DELIVERY");
            int end = start + "ICON_DOORSTEP_DELIVERY".length();
            sb.setSpan(new DrawableSpan(getContext(), R.drawable.icon_dsd_serp),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dsdTipText.setText(sb);
            ViewUtils.setVisible(exploreDsdPanel, true);

            exploreDsd.setOnClickListener((view) -> {
                openDsdLanding(view);
            });
        }
    }

    /**
     * Binds everything that needs the full Ad; called after the fetch, or directly when fullAd is
     * already set.
     */
    private void bindAd(final Ad ad, List<SimpleAd> similarAds) {
        // Set first because the binders below and their click handlers, such as bindInProject and
        // openShop, read currentAd.
        currentAd = ad;

        if (isLocalJob) {
            // Local jobs take the missing applicant attributes from the full ad, so
            // needsJobSeekerProfile can judge them before the user taps apply.
            missingAttributes = ad.getJob().getMissingJobSeekerAttributes();
            localJobContainer.setVisibility(View.VISIBLE);
            ViewUtils.setVisibility(View.VISIBLE, localJobContainer, aboutRoleContainerView);
            ViewUtils.setVisibility(View.GONE, timestampTitle, timestampText);
        } else {
            localJobContainer.setVisibility(View.GONE);
            ViewUtils.setVisibility(View.VISIBLE, descriptionText, locationText, timestampTitle, timestampText,
                    mainAdContainer, mainDescriptionContainer);
        }

        bindDescription(ad);
        bindProperties(ad);
        bindBuyNow(ad);
        bindSimilarAds(similarAds, ad.getShop());
        bindDeadline(ad);
        bindShop(ad);
        // Project ads replace the seller line with the in-project line; otherwise bindSeller runs
        // again with the full ad, overwriting the text that bindAdDetails set from the SimpleAd.
        if (currentAd != null && currentAd.hasSubShop()) {
            bindInProject();
        } else {
            bindSeller(currentAd);
        }
        bindLeadGeneration(ad);
        bindMemberSince(ad);
        bindExploreDsd(ad);

        // Owners see their statistics, and the promote_layout view is hidden for their own ads.
        if (SessionManager.isOwnAccount(ad.getAccount().getId())) {
            bindStatistics(ad);
            findViewById(R.id.promote_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of three image layouts: the local-job header, a single job image, or the
     * swipeable gallery for other ads.
     */
    private void bindImages(final Images images, boolean isFeatured) {
        if (isLocalJob) {
            // This is a local job ad.
            ViewUtils.setVisibility(View.GONE, imagesPagerContainer, imagesDivider, jobImageContainer);

            // Images are skipped when the locale setting disables image loading or the ad has
            // none; in that case the featured badge moves to the variant made for the no-image
            // layout.
            if (!AppLocale.INSTANCE.isImageLoadingDisabled() && images != null) {
                loadLocalJobImage(images);
                ViewUtils.setVisible(localJobFeaturedBadge, isFeatured);

            } else {
                localJobImageContainer.setVisibility(View.GONE);
                ViewUtils.setVisible(localJobContainer.findViewById(R.id.ad_detail_featured_local_job_no_image), isFeatured);
            }
        } else if (isJob) {
            // This is a regular job ad.
            ViewUtils.setVisibility(View.GONE, imagesPagerContainer, imagesDivider);
            topPanelPadding.setVisibility(View.VISIBLE);

            if (!AppLocale.INSTANCE.isImageLoadingDisabled() && images != null) {
                loadJobImage(images);
                ViewUtils.setVisible(jobFeaturedBadge, isFeatured);

            } else {
                jobImageContainer.setVisibility(View.GONE);
                ViewUtils.setVisible(mainContainer.findViewById(R.id.ad_detail_featured_badge_no_image), isFeatured);
            }
        } else {
            jobImageContainer.setVisibility(View.GONE);
            if (images == null) {
                ViewUtils.setVisibility(View.GONE, imagesPagerContainer, imagesDivider);
                topPanelPadding.setVisibility(View.VISIBLE);
                ViewUtils.setVisible(mainContainer.findViewById(R.id.ad_detail_featured_badge_no_image), isFeatured);
            } else {
                // This is a normal ad.
                imagesPager.setOffscreenPageLimit(2);
                ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
                imagesPager.setAdapter(imagePagerAdapter);

                // The counter appears only with more than one image and follows page changes; for
                // example, with five images, selecting position 2 shows "3 / 5".
                if (images.getIds().size() > 1) {
                    imageNumberText.setVisibility(View.VISIBLE);
                    imageNumberText.setText(String.format("%d / %d",
                            imagesPager.getCurrentItem() + 1, images.getIds().size()));

                    imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            imageNumberText.setText(String.format("%d / %d",
                                    position + 1, images.getIds().size()));
                        }

                    });
                } else {
                    imageNumberText.setVisibility(View.GONE);
                }
                ViewUtils.setVisibility(View.VISIBLE, imagesPagerContainer, imagesDivider);
                topPanelPadding.setVisibility(View.GONE);
                ViewUtils.setVisible(featuredBadge, isFeatured);
            }
        }
    }

    /**
     * Shows the application deadline for non-local jobs; local jobs and empty deadlines hide the
     * line.
     */
    private void bindDeadline(Ad ad) {
        if (ad.isJob()) {
            String deadline = ad.getJob().getDeadline();
            if (StringUtils.isEmpty(deadline) || isLocalJob) {
                jobApplyInfoText.setVisibility(View.GONE);
            } else {
                jobApplyInfoText.setVisibility(View.VISIBLE);
                long dDate = DateFormats.parse("yyyy-MM-dd", deadline);
                long todayDate = DateFormats.today();
                // Only a deadline strictly before today reads as over; one that parses to today's
                // value still shows the apply-by text, with the date rewritten from year-month-day
                // to day, short month name and year.
                if (dDate < todayDate) {
                    jobApplyInfoText.setText(R.string.ad_detail_contact_apply_info_deadline_over);
                } else {
                    jobApplyInfoText.setText(
                            LocalizedText.format(R.string.ad_detail_contact_apply_info,
                                    "date",
                                    DateFormats.convert("yyyy-MM-dd", "dd-MMM-yyyy",
                                            ad.getJob().getDeadline())
                            )
                    );
                }
            }
        }
    }

    /**
     * Loads the job image in two stages: a scaled list-size copy into jobImageSerp as a quick
     * preview, and the details-size image into jobImage.
     */
    private void loadJobImage(Images images) {
        // INVISIBLE rather than GONE keeps the views' space, so the 4:3 height set in onCreate
        // holds while the images load.
        ViewUtils.setVisibility(View.INVISIBLE, jobImage, jobImageFailed);
        ViewUtils.setVisibility(View.VISIBLE, jobImageContainer, jobImageSerp, jobImageProgress);

        ImageUrlBuilder serpUrl = ImageUrlBuilder
                .of(images.getBaseUri(), images.getFirstId())
                .scaled(true)
                .size(ImageSize.LIST);
        Glide
                .with(getContext())
                .load(serpUrl)
                .apply(new RequestOptions().fitCenter())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed preview is ignored; the full-size request below decides between
                        // the image and the retry view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        jobImageProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(jobImageSerp);

        ImageUrlBuilder hiresUrl = ImageUrlBuilder
                .of(images.getBaseUri(), images.getFirstId())
                .size(ImageSize.DETAILS);
        Glide
                .with(getContext())
                .load(hiresUrl)
                .apply(new RequestOptions().fitCenter())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        jobImageProgress.setVisibility(View.GONE);
                        jobImageSerp.setVisibility(View.GONE);
                        jobImageFailed.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Once the full image is ready it replaces the preview; returning false
                        // lets Glide still set the drawable on jobImage.
                        jobImage.setVisibility(View.VISIBLE);
                        jobImageProgress.setVisibility(View.GONE);
                        jobImageSerp.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(jobImage);
    }

    /**
     * Insurance quote form, bound only when both the feature flag and the ad allow lead
     * generation.
     */
    private void bindLeadGeneration(Ad ad) {
        if (Feature.LEAD_GENERATION.isEnabled() && ad.getFeatures().isLeadGeneration()) {
            final TextView getQuotes = findViewById(R.id.ad_detail_get_quotes_title);
            ViewUtils.setVisible(getQuotes, true);
            TextView learnMore = findViewById(R.id.ad_detail_lead_generation_learn_more);
            TextInputLayout phoneInputLayout = findViewById(R.id.ad_detail_lead_generation_phone_input_layout);
            final PhoneInputs.InputRules leadGenerationState = PhoneInputs.forInput(phoneInputLayout);
            final FormValidator validator = new PhoneNumberFormValidator(
                    phoneInputLayout,
                    new ErrorText(getString(R.string.error_local_phone_number_swap)),
                    leadGenerationState.phoneNumber());

            final String learnMoreText = LocalizedText.get(R.string.lead_generation_get_quotes_learn_more);

            String getQuotesText = LocalizedText.format(R.string.lead_generation_get_quotes_text, "learn_more", learnMoreText);

            SpannableString learnMoreString = new SpannableString(getQuotesText);

            // Only the learn-more words inside the sentence get the green color and the click that
            // opens the compare page.
            int learnMoreStart = getQuotesText.indexOf(learnMoreText);
            int learnMoreEnd = learnMoreStart + learnMoreText.length();

            learnMoreString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_green)),
                    learnMoreStart, learnMoreEnd, 0);
            ClickableSpan learnMoreClick = new LinkSpan(getContext()) {

                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(KeyboardHelper.buildUrl("/compare"))));
                }
            };

            learnMoreString.setSpan(learnMoreClick, learnMoreStart, learnMoreEnd, 0);
            learnMore.setMovementMethod(LinkMovementMethod.getInstance());
            learnMore.setText(learnMoreString);

            getQuotes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap of the title flips the form open or closed and swaps the arrow: up
                    // while open, down while closed.
                    leadDetailExpanded = !leadDetailExpanded;
                    ViewUtils.setVisible(leadGenerationDetail, leadDetailExpanded);
                    getQuotes.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icon_umbrella,
                            0,
                            leadDetailExpanded ?
                                    R.drawable.icon_arrow_up_grey :
                                    R.drawable.icon_arrow_down_grey,
                            0);
                }
            });

            getQuotesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayDeque<ValidationError> errors = new ArrayDeque<>();
                    // Any collected error stops the submission with a generic
                    // incorrect-information toast; nothing is sent.
                    validator.validate(errors);

                    if (!errors.isEmpty()) {
                        new Toast2(getActivity())
                                .show(R.string.default_notification_incorrect_information);
                    } else {
                        // The lead carries the trimmed phone number, ad id, category id as text
                        // and the INSURANCE type; the account id is added only for signed-in
                        // users.
                        PostLead postLead = new PostLead();
                        postLead.setPhoneNumber(phoneInputLayout.getEditText().getText().toString().trim());
                        postLead.setAdId(ad.getId());
                        postLead.setCategoryId(ad.getCategory().getId().toString());
                        postLead.setLeadType(PostLead.LeadType.INSURANCE);
                        final SessionManager sm = SessionManager.INSTANCE;
                        if (sm.isLoggedIn()) {
                            postLead.setAccountId(sm.getAccountId());
                        }

                        ApiWrapper.postLeads(postLead).subscribe(new Action() {

                            @Override
                            public void run() {
                                if (currentAd != null) {
                                    TrackingEvents.trackEvent(
                                            TrackingEvents.EventType.INSURANCE_SUBMIT,
                                            currentAd.getCategory().getId(),
                                            null,
                                            currentAd
                                    );
                                }
                                // On success the form collapses and is cleared before the
                                // confirmation appears; the dialog's OK button id is the one
                                // onClick(DialogInterface, int) checks.
                                leadDetailExpanded = false;
                                phoneInputLayout.getEditText().getText().clear();
                                ViewUtils.setVisible(leadGenerationDetail, leadDetailExpanded);
                                getQuotes.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.icon_umbrella,
                                        0,
                                        leadDetailExpanded ?
                                                R.drawable.icon_arrow_up_grey :
                                                R.drawable.icon_arrow_down_grey,
                                        0);
                                successDialog = new SuccessDialog.Builder()
                                        .setIcon(R.drawable.icon_check_36)
                                        .setTitle(LocalizedText.get(R.string.lead_generation_success_title))
                                        .setMessage(LocalizedText.get(R.string.lead_generation_success_contact_you))
                                        .addButton(R.id.lead_generation_btn_ok,
                                                LocalizedText.get(R.string.lead_generation_success_okay))
                                        .setCancelable(true)
                                        .build();
                                successDialog.show(getSupportFragmentManager(), "lead_generation_success");

                            }

                        }, new ErrorHandler());
                    }
                }
            });

        }
    }

    /**
     * Single list-size request for the local-job header; a failure hides both image and spinner
     * and leaves the rest of the container in place.
     */
    private void loadLocalJobImage(Images images) {
        localJobImageView.setVisibility(View.GONE);
        ViewUtils.setVisibility(View.VISIBLE, localJobImageProgress, localJobContainer);

        ImageUrlBuilder serpUrl = ImageUrlBuilder
                .of(images.getBaseUri(), images.getFirstId())
                .scaled(true)
                .size(ImageSize.LIST);

        Glide
                .with(getContext())
                .load(serpUrl)
                .apply(new RequestOptions().fitCenter())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        localJobImageView.setVisibility(View.GONE);
                        localJobImageProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        localJobImageView.setVisibility(View.VISIBLE);
                        localJobImageProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(localJobImageView);
    }

    /**
     * A badge resource of 0 means no badge, and the badge and the status text are both hidden;
     * otherwise the authorized-dealer text shows only for authorized dealers.
     */
    private void bindMemberBadge(ImageView badge, TextView memberStatus, SimpleAd ad) {
        int imageResource = MemberBadge.getBadgeResource(ad);
        if (imageResource != 0) {
            ViewUtils.setVisible(badge, true);
            badge.setImageDrawable(ContextCompat.getDrawable(getContext(), imageResource));
            ViewUtils.setVisible(memberStatus, ad.isByAuthorizedDealer());
        } else {
            ViewUtils.setVisibility(View.GONE, badge, memberStatus);
        }
    }

    /**
     * Shows "member since month year" for paying members who have a start date. The zero-based
     * Calendar.MONTH index goes to DateFormatter.getMonthName as it is, and the text lands in
     * either the local-job view or the regular view.
     */
    private void bindMemberSince(Ad ad) {
        if (ad.isByPayingMember() && ad.getMembershipDetails() != null
                && ad.getMembershipDetails().hasMemberSince()) {
            String paidMemberDate = ad.getMembershipDetails().getPaidMemberSince();
            GregorianCalendar memberSince = DateParser.parse(paidMemberDate);
            String memberSinceString = LocalizedText.format(
                    R.string.ad_detail_member_since,
                    "month", DateFormatter.getMonthName(memberSince.get(Calendar.MONTH)),
                    "year", Integer.toString(memberSince.get(Calendar.YEAR))
            );
            if (isLocalJob) {
                localJobMemberSinceText.setText(memberSinceString);
                ViewUtils.setVisible(localJobMemberSinceText, true);
            } else {
                memberSinceText.setText(memberSinceString);
                ViewUtils.setVisible(memberSinceText, true);
            }
        } else {
            ViewUtils.setVisible(memberSinceText, false);
            ViewUtils.setVisible(localJobMemberSinceText, false);
        }
    }

    /**
     * Binds the appropriate buttons for the type of ownership of the Ad.
     *
     * @param ownership Ownership of the Ad from the given person
     */
    private void bindOwnership(AdOwnership ownership) {
        // MINE also hides the request-info button, which bindContactOptions would show for project
        // categories, so an owner sees no buyer actions at all.
        switch (ownership) {
            case MINE:
                ViewUtils.setVisibility(View.GONE, contactSellerButton, contactBuyButton, contactCallView, contactChatButton,
                        jobApplyContainer, callApplyButton, emailApplyButton, requestPropertyInfoButton);
                contactOption.setVisibility(View.VISIBLE);
                break;
            case NOT_MINE:
            case UNKNOWN:
                bindContactOptions();
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the attribute rows from scratch; removeAllViews keeps the second bind, after the
     * fetch, from duplicating the rows of the first.
     */
    private void bindProperties(Ad ad) {
        LayoutInflater inflater = getLayoutInflater();

        if (isLocalJob) {
            localJobPropertiesContainer.removeAllViews();

            // Add the job location as the first property
            View jobLocation = inflater.inflate(R.layout.ad_details_local_job_property_item,
                    localJobPropertiesContainer, false);
            TextView locationTitle = jobLocation.findViewById(R.id.ad_detail_property_item_title);
            locationTitle.setText(getString(R.string.ad_detail_job_location) + ": ");
            TextView locationValue = jobLocation.findViewById(R.id.ad_detail_property_item_value);
            locationValue.setText(ad.getLocation().getName());
            localJobPropertiesContainer.addView(jobLocation);

            // Add the other properties
            for (SimpleAd.PropertyItem property : ad.getProperties()) {
                View propertyItem = inflater.inflate(R.layout.ad_details_local_job_property_item,
                        localJobPropertiesContainer, false);
                TextView title = propertyItem.findViewById(R.id.ad_detail_property_item_title);
                title.setText(property.getLabel() + ": ");
                TextView value = propertyItem.findViewById(R.id.ad_detail_property_item_value);
                value.setText(property.getValue());
                // matches() needs the whole value to be a web address; a value such as "apply at
                // host/path" stays plain text, while a bare address turns link-colored and opens
                // through openUrl.
                Matcher webUrlMatcher = Patterns.WEB_URL.matcher(property.getValue());
                if (webUrlMatcher.matches()) {
                    final String url = property.getValue();
                    TextView urlValueText = propertyItem.findViewById(R.id.ad_detail_property_item_value);
                    urlValueText.setTextColor(getResources().getColor(R.color.primary_link));
                    urlValueText.setOnClickListener((view) -> {
                        openUrl(url, view);
                    });
                }
                localJobPropertiesContainer.addView(propertyItem);
            }
        } else {
            // Other ads list their properties and then a closing Category row, and the container
            // is made visible.
            propertiesContainer.removeAllViews();

            for (SimpleAd.PropertyItem property : ad.getProperties()) {
                View propertyItem =
                        inflater.inflate(R.layout.ad_details_local_job_property_item, localJobPropertiesContainer, false);
                TextView title = propertyItem.findViewById(R.id.ad_detail_property_item_title);
                title.setText(property.getLabel() + ": ");
                TextView value = propertyItem.findViewById(R.id.ad_detail_property_item_value);
                value.setText(property.getValue());
                propertiesContainer.addView(propertyItem);
            }

            View categoryItem =
                    inflater.inflate(R.layout.ad_details_local_job_property_item, propertiesContainer, false);
            TextView categoryTitle = categoryItem.findViewById(R.id.ad_detail_property_item_title);
            categoryTitle.setText(LocalizedText.get(R.string.category) + ": ");
            TextView categoryValue = categoryItem.findViewById(R.id.ad_detail_property_item_value);
            categoryValue.setText(ad.getCategory().getName());
            propertiesContainer.addView(categoryItem);
            propertiesContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only with the fetched ad. Tips replace the stay-safe link with a bulleted list
     * indented by gap_16, and see-all opens the full stay-safe page; with no tips the link
     * returns.
     */
    private void bindSafetyTips(GetAd ad) {
        if (ad != null && ad.hasSafetyTips()) {
            ViewUtils.setVisibility(View.GONE, staySafeText, staySafeDivider);
            ViewUtils.setVisible(safetyTipsContainer, true);
            safetyTipsText.setText(StringHelper.bulletList(ad.getSafetyTips(),
                    getResources().getDimensionPixelSize(R.dimen.gap_16)));
            safetyTipsText.setMovementMethod(LinkMovementMethod.getInstance());
            seeAllSafetyTips.setOnClickListener((view) -> {
                openStaySafe(ad, view);
            });
        } else {
            ViewUtils.setVisibility(View.VISIBLE, staySafeText, staySafeDivider);
            ViewUtils.setVisible(safetyTipsContainer, false);
        }
    }

    /**
     * Writes the "type by name" seller line; it runs once from bindAdDetails with the SimpleAd and
     * again from bindAd with the full ad.
     */
    private void bindSeller(SimpleAd ad) {
        ViewUtils.setVisible(priceContainer, true);
        // Jobs use a fixed job label; other ads get a label chosen by ad type and category through
        // AdTypeLabels.
        String typeStr = getString(isJob ? R.string.ad_detail_sale_by_job_type
                : AdTypeLabels.getLabelResourceId(ad.getType(), ad.getCategory().getId()));

        // Paying members are named by shop name when a shop exists, otherwise by contact name, and
        // only that name is styled. For example, an 8-character name found at offset 12 gets a
        // span from 12 to 20.
        if (ad.isByPayingMember()) {
            String memberName =
                    ad.hasShop() ? ad.getShop().getName() : ad.getContactCard().getName();
            String memberSeller = LocalizedText.format(
                    R.string.ad_detail_type_by_member,
                    "type", typeStr,
                    "member_name", memberName
            );
            SpannableStringBuilder ssb = new SpannableStringBuilder(memberSeller);
            int memberNameStart = ssb.toString().indexOf(memberName);
            int memberNameEnd = memberNameStart + memberName.length();
            // In the local-job header the name is a link to the shop, or blue text without a shop;
            // the regular header uses a shop link or green text.
            if (isLocalJob) {
                bindMemberBadge(localJobMemberIcon, localJobAuthorizedText, ad);
                ViewUtils.setVisible(saleByMemberTitle, false);
                ViewUtils.setVisible(localJobMemberText, true);
                if (ad.hasShop()) {
                    LinkSpan localJobMemberNameClick = new LinkSpan(getContext(), true);
                    localJobMemberNameClick.setOnClickListener((view) -> {
                        onShopNameClick(view);
                    });
                    ssb.setSpan(localJobMemberNameClick,
                            memberNameStart,
                            memberNameEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    localJobMemberText.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_blue)),
                            memberNameStart,
                            memberNameEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                localJobMemberText.setText(ssb);
            } else {
                ViewUtils.setVisible(saleByMemberTitle, true);
                ViewUtils.setVisible(localJobMemberText, false);
                bindMemberBadge(nonJobMemberIcon, nonJobAuthorizedText, ad);
                if (ad.hasShop()) {
                    LinkSpan shopLink = new LinkSpan(getContext());
                    shopLink.setOnClickListener((view) -> {
                        onShopClick(view);
                    });
                    ssb.setSpan(shopLink,
                            memberNameStart,
                            memberNameEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    saleByMemberTitle.setText(ssb);
                    saleByMemberTitle.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_green)),
                            memberNameStart,
                            memberNameEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    saleByMemberTitle.setText(ssb);
                }
            }

        } else {
            // Non-paying sellers get the same sentence without any span, in the dark text color.
            String saleByName = LocalizedText.format(R.string.ad_detail_type_by_name,
                    "type", typeStr,
                    "name", ad.getContactCard().getName());
            SpannableStringBuilder ssb = new SpannableStringBuilder(saleByName);

            if (isLocalJob) {
                ViewUtils.setVisible(saleByMemberTitle, false);
                ViewUtils.setVisible(localJobMemberText, true);
                localJobMemberText.setText(ssb);
                localJobMemberText.setTextColor(ContextCompat.getColor(this, R.color.primary_dark));
                ViewUtils.setVisible(saleByMemberTitle, false);
            } else {
                ViewUtils.setVisible(saleByMemberTitle, true);
                ViewUtils.setVisible(localJobMemberText, false);
                saleByMemberTitle.setText(ssb);
                saleByMemberTitle.setTextColor(ContextCompat.getColor(this, R.color.primary_dark));
            }
        }
        // Account is Verified
        boolean hasCompletedVerification = ad.isVerified();
        // Verified accounts show the verified label and an info icon; the icon opens the employer
        // wording for local jobs and the seller wording for everything else.
        if (hasCompletedVerification && isLocalJob) {
            ViewUtils.setVisibility(View.VISIBLE, localJobVerifiedText, localJobVerifiedIcon);
            localJobVerifiedIcon.setOnClickListener((view) -> {
                onVerifiedEmployerClick(view);
            });
        } else if (hasCompletedVerification) {
            ViewUtils.setVisibility(View.VISIBLE, nonJobVerifiedText, nonJobVerifiedIcon);
            nonJobVerifiedIcon.setOnClickListener((view) -> {
                onVerifiedSellerClick(view);
            });
        }
    }

    /**
     * Nothing is bound without a shop. Project ads swap the shop's see-all link for a link to the
     * project's ads; other shop ads keep the shop-wide link.
     */
    private void bindShop(final Ad ad) {
        if (!ad.hasShop()) {
            return;
        }
        if (ad.hasSubShop()) {
            bindProjectView(ad);
            ViewUtils.setVisible(shopAllAds, false);
            ViewUtils.setVisible(seeAllProjectAdsText, true);
            seeAllProjectAdsText.setText(LocalizedText.format(R.string.shop_property_see_all_ads_in_project,
                    "project",
                    ad.getSubShop().getName()));

            seeAllProjectAdsText.setOnClickListener((view) -> {
                onSeeAllProjectAds(ad, view);
            });
        } else {
            ViewUtils.setVisible(shopAllAds, true);
            ViewUtils.setVisible(seeAllProjectAdsText, false);
            shopAllAds.setOnClickListener((view) -> {
                onSeeAllShopAds(ad, view);
            });
        }
    }

    /**
     * Binds the similar ads list to the UI.
     *
     * @param ads  A list of ads
     * @param shop The shop that is selling the item, may be null.
     */
    private void bindSimilarAds(List<SimpleAd> ads, SimpleShop shop) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        clearSimilarAds();

        // The panel is shown when there are similar ads or a shop card; this method never hides
        // it, as setLoadingState(true) does that.
        boolean bShow = false;

        if (ads != null && !ads.isEmpty()) {
            // This ad has similar ads to it so show them
            bShow = true;

            for (final SimpleAd a : ads) {
                AdItemView adItemView = (AdItemView) inflater.inflate(R.layout.ad_list_item, similarAdsContainer, false);
                adItemView.bind(a, false, false, true, true, false);
                adItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.trackEvent(getScreenName(), "SimilarAd");
                        EventTracker.trackEvent(getScreenName(), "SimilarAd");
                        // Opens a new ad screen on a one-item sequence holding just this similar
                        // ad.
                        startActivity(createIntent(AdDetailActivity.this, Collections.singletonList(a), 0));
                    }
                });
                similarAdsContainer.addView(adItemView);
            }
        } else {
            ViewUtils.setVisible(similarAdsTitle, false);
        }

        if (shop != null) {
            shopNameText.setText(shop.getName());

            // Logo failures are left silent, and the frame is hidden when images are disabled or
            // the shop has no logo.
            if (!AppLocale.INSTANCE.isImageLoadingDisabled() && shop.hasLogo()) {
                // If somehow this image fails to load is it OK as it is a non-critical image
                ImageUrlBuilder logo = ImageUrlBuilder
                        .of(shop.getLogo().getBaseUri(), shop.getLogo().getId())
                        .scaled(true)
                        .size(ImageSize.LIST);
                Glide
                        .with(getContext())
                        .load(logo)
                        .apply(new RequestOptions().fitCenter())
                        .into(shopLogo);
                shopLogoFrame.setVisibility(View.VISIBLE);
            } else {
                shopLogoFrame.setVisibility(View.GONE);
            }

            // The green pattern is the fallback banner; it stays if the shop banner fails, and its
            // background switches to snow_slush once a real banner is ready.
            shopBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_green));
            shopBanner.setImageResource(R.drawable.background_pattern_icon);

            if (!AppLocale.INSTANCE.isImageLoadingDisabled() && shop.hasBanner()) {
                ImageUrlBuilder url = ImageUrlBuilder
                        .of(shop.getBanner().getBaseUri(), shop.getBanner().getId())
                        .size(ImageSize.BANNER);
                Glide
                        .with(getContext())
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                shopBanner.setBackgroundColor(ContextCompat.getColor(AdDetailActivity.this, R.color.snow_slush));
                                return false;
                            }
                        })
                        .into(shopBanner);
            }

            // With a shop the card and its see-all link show; without one both hide and the
            // similar-ads title is made visible.
            ViewUtils.setVisibility(View.VISIBLE, shopContainer, shopAllAds);
            bShow = true;
        } else {
            ViewUtils.setVisibility(View.GONE, shopContainer, shopAllAds);
            similarAdsTitle.setVisibility(View.VISIBLE);
        }

        if (bShow) {
            similarAdsPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Apply for job using the JobSeeker dashboard.
     */
    private void applyViaDashboard(final LoadingButton sender) {
        // The button stays loading until the request ends: success clears it before the dialog,
        // and failure clears it in the error handler.
        sender.setLoading(true);
        ApiWrapper.applyViaDashBoard(adSequence.current().getId()).subscribe(
                new Consumer<HttpResponse>() {

                    @Override
                    public void accept(HttpResponse httpResponse) {

                        EventTracker.trackEvent(
                                getScreenName(),
                                "LocalJobApply",
                                adSequence.current().getId(),
                                SessionManager.INSTANCE.getAccountId()
                        );

                        if (currentAd != null) {
                            Map<TrackingEvents.EventParam, Object> details = new HashMap<>();
                            // Resume completeness is sent with the apply event, 0 when no profile
                            // has been loaded in this screen.
                            if (jobSeekerProfile != null) {
                                details.put(TrackingEvents.EventParam.RESUME_COMPLETENESS,
                                        new Integer(jobSeekerProfile.getProfileCompleteness()));
                            } else {
                                details.put(TrackingEvents.EventParam.RESUME_COMPLETENESS, 0);
                            }
                            TrackingEvents.trackEvent(
                                    TrackingEvents.EventType.APPLY_JOB_SUBMITTED,
                                    currentAd.getCategory().getId(),
                                    currentAd.getLocation().getId(),
                                    currentAd,
                                    details
                            );
                        }
                        // The resume-update check must run before missingAttributes is cleared
                        // below; once cleared, missing sections no longer count and only the
                        // no-profile test could still match.
                        if (needsJobSeekerProfile()) {
                            TrackingEvents.trackEvent(
                                    TrackingEvents.EventType.RESUME_UPDATE,
                                    TrackingEvents.EventAction.RESUME_UPDATE_FLOW_APPLY_JOB
                            );
                        }
                        sender.setLoading(false);
                        if (missingAttributes != null) {
                            missingAttributes.clear();
                        }
                        // If the resume form fragment is showing, it is popped through this
                        // class's onBackPressed, which also restores the ad page.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            AdDetailActivity.this.onBackPressed();
                        }
                        ApplyViaDialog dialog = ApplyViaDialog.newInstance();

                        dialog.actions().subscribe(new Consumer<String>() {

                            @Override
                            public void accept(String action) {
                                // "UpdateResume" opens the resume editor, "BrowseMore" returns the
                                // ad's category id, and any other action returns an empty intent.
                                // A null action returns plain RESULT_OK; the screen closes in
                                // every case.
                                if (action != null) {
                                    Intent backIntent = new Intent();
                                    if (action.equals("UpdateResume")) {
                                        startActivity(MyResumeActivity.newIntent(AdDetailActivity.this));
                                    } else if (action.equals("BrowseMore")) {
                                        backIntent.putExtra("category_id",
                                                adSequence.current().getCategory().getId());
                                    }
                                    setResult(RESULT_OK, backIntent);
                                } else {
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }

                        });

                        dialog.show(getSupportFragmentManager(), "ApplyViaSuccess");
                        new AnalyticsClient(BratatoApplication.appContext).logEvent(
                                AnalyticsClient.AnalyticsEvent.AD_REPLY_JOB_SUCCESSFUL_SEND);
                    }
                },
                new ErrorHandler() {
                    @Override
                    protected void onCode(int code) {
                        sender.setLoading(false);
                        // A 226 response is reported as an already-applied toast instead of going
                        // through the generic error handling.
                        if (code == 226) {
                            new Toast2(getContext(), ToastColor.YELLOW).show(R.string.ad_detail_job_already_applied);
                        } else {
                            super.onCode(code);
                        }
                    }
                });
    }

    /**
     * Binds everything the lightweight SimpleAd already carries, so the page shows content before
     * the full fetch finishes.
     */
    private void bindAdDetails(SimpleAd ad) {
        bindImages(ad.getImages(), ad.isByFeaturedMember());

        if (ad.hasBuyNowOptions()) {
            freeDeliveryText.setVisibility(ad.getBuyNowOptions().isFreeDelivery() ? View.VISIBLE : View.GONE);
        }

        if (!isJob && ad.getMoney() != null) {
            // The discounted price is used only when the ad is flagged as discounted and its money
            // reports a discount; otherwise the plain amount is used. An empty result hides both
            // the price and the discount line.
            boolean discountAvailable = ad.isDiscountedAd() && ad.getMoney().isDiscountAvailable();
            String discountedPriceString = discountAvailable
                    ? ad.getMoney().getDiscountedPrice() : ad.getMoney().getAmount();

            if (StringUtils.isEmpty(discountedPriceString)) {
                ViewUtils.setVisibility(View.GONE, priceText, discountText);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(KeyboardHelper.formatPrice(discountedPriceString));
                if (discountAvailable) {
                    String mrpText = ad.getMoney().getMRP();
                    String displayText = LocalizedText.format(R.string.ad_detail_discount, "mrp", mrpText,
                            "discount", ad.getMoney().getDiscount());
                    SpannableStringBuilder ssb = new SpannableStringBuilder(displayText);
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    ForegroundColorSpan discountColor =
                            new ForegroundColorSpan(getResources().getColor(R.color.nineties_red));
                    // The strikethrough assumes the translated text starts with the MRP; for
                    // example, an MRP of "1,000" strikes characters 0 to 5, and the red color
                    // covers everything from 6 to the end.
                    ssb.setSpan(strikethroughSpan, 0, mrpText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(discountColor,
                            mrpText.length() + 1,
                            displayText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    discountText.setText(ssb);
                    ViewUtils.setVisible(discountText, true);
                }
            }
            String negotiable = ad.getMoney().getNegotiable();
            if (StringUtils.isEmpty(negotiable)) {
                negotiableText.setVisibility(View.GONE);
            } else {
                negotiableText.setVisibility(View.VISIBLE);
                negotiableText.setText(negotiable);
            }
        } else {
            ViewUtils.setVisibility(View.GONE, priceText, negotiableText);
        }

        // Local jobs move title and timestamp into their own header and hide the regular header,
        // price and description blocks.
        if (isLocalJob) {
            localJobTitle.setText(ad.getTitle());
            localJobTimestamp.setText(DateFormatter.formatDate(ad.getDate(), AppLocale.INSTANCE.getLocale()));
            ViewUtils.setVisibility(View.GONE, priceText, negotiableText, titleText, timestampText, locationText,
                    mainAdContainer, mainDescriptionContainer);
            ViewUtils.setVisible(localJobContainer, true);
            ViewUtils.setVisible(localJobFeaturedBadge, ad.isByFeaturedMember());
        }

        titleText.setText(ad.getTitle());

        bindSeller(ad);
        // The leading space separates the date from the timestamp title beside it.
        timestampText.setText(" " + DateFormatter.formatDate(ad.getDate(), AppLocale.INSTANCE.getLocale()));
        locationText.setText(LocalizedText.format(R.string.ad_detail_location,
                "location", ad.getLocation().getName(),
                "area", ad.getArea().getName()));

        // Signed-in owners get MINE, other signed-in users NOT_MINE, and signed-out users UNKNOWN.
        SessionManager sm = SessionManager.INSTANCE;
        if (sm.isLoggedIn()) {
            if (SessionManager.isOwnAccount(ad.getAccount().getId())) {
                bindOwnership(AdOwnership.MINE);

            } else {
                bindOwnership(AdOwnership.NOT_MINE);
            }
        } else {
            bindOwnership(AdOwnership.UNKNOWN);
        }
    }

    /**
     * Prefers the job's phone list, falls back to its single number, and does nothing when neither
     * exists; the chooser opens before any tracking runs.
     */
    private void applyByPhone(SimpleAd ad) {
        List<String> phones;

        if (ad.getJob().getApplyVia().hasPhoneNumbers()) {
            phones = ad.getJob().getApplyVia().getPhoneNumbers();

        } else if (ad.getJob().getApplyVia().getPhoneNumber() != null) {
            phones = Collections.singletonList(ad.getJob().getApplyVia().getPhoneNumber());

        } else {
            return;
        }
        final String title = LocalizedText.format(R.string.ad_detail_job_call,
                "name", adSequence.current().getContactCard().getName());
        int categoryId = ad.getCategory().getId();
        int locationId = ad.getLocation().getId();
        ChooserDialog.newInstance(title, categoryId, locationId, phones,
                fullAd != null && fullAd.hasSafetyTips() ? fullAd.getSafetyTips() : new ArrayList<String>())
                .show(getSupportFragmentManager(), "chooser_dialog");

        String category = CategoryRepository.INSTANCE.getCategoryName(ad.getCategory().getId());

        Analytics.trackEvent(
                getScreenName(),
                "ApplyPhone",
                category,
                AnalyticsParam.categoryName(category),
                AnalyticsParam.categoryId(ad.getCategory().getId()),
                AnalyticsParam.locationId(ad.getLocation().getId())
        );

        EventTracker.trackEvent(getScreenName(), "ApplyPhone", category, ad.getId());
        new BuyerTracker(BratatoApplication.appContext).trackCategory(category);
        new AnalyticsClient(BratatoApplication.appContext).logCategory(category);
        new AnalyticsClient(BratatoApplication.appContext).logEvent(
                AnalyticsClient.AnalyticsEvent.AD_DETAILS_JOB_TAP_APPLY_CALL);
        if (currentAd != null) {
            TrackingEvents.trackEvent(TrackingEvents.EventType.REPLY, currentAd.getCategory().getId(),
                    currentAd.getLocation().getId(), currentAd,
                    Arrays.asList(TrackingEvents.EventAction.EVENT_ACTION_APPLY_NOW));
        }
    }

    /**
     * Project card: the parent shop's logo, which opens in a zoom screen, and a "more ads in
     * project" sentence whose project name opens the project.
     */
    private void bindProjectView(final Ad ad) {
        if (ad.hasShop() && ad.hasSubShop()) {
            final SimpleSubShop subShop = ad.getSubShop();
            ImageView projectLogoView = projectViewContainer.findViewById(R.id.ad_detail_project_logo);
            ViewUtils.setVisible(projectViewContainer, true);
            TextView moreAdsInProjectText = projectViewContainer.findViewById(R.id.ad_detail_more_ads_in_project);
            if (ad.getShop().hasLogo()) {
                final SimpleShop.Logo logo = ad.getShop().getLogo();

                ImageUrlBuilder logoUrl = ImageUrlBuilder
                        .of(logo.getBaseUri(), logo.getId())
                        .scaled(true)
                        .size(ImageSize.LIST);

                // If the image fails to load then it is OK as it is a non-critical image
                Glide
                        .with(getContext())
                        .load(logoUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(projectLogoView);

                projectLogoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ImageZoomActivity.createIntent(AdDetailActivity.this, logo.getBaseUri(), logo.getId()));
                    }
                });
            }

            final String projectText =
                    LocalizedText.format(R.string.shop_property_more_ads_in_project,
                            "project", subShop.getName());

            // The span covers the first occurrence of the project name in the translated sentence.
            int projectNameStart = projectText.indexOf(subShop.getName());
            int projectNameEnd = projectNameStart + subShop.getName().length();
            SpannableString styledText = new SpannableString(projectText);

            ClickableSpan projectLink = new LinkSpan(getContext()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // updateDrawState is replaced without calling super, so the link draws dark
                    // and bold with no underline instead of the default link style.
                    ds.setColor(getContext().getResources().getColor(R.color.primary_dark));
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                    openSubShop(ad);
                }
            };

            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_dark)),
                    projectNameStart,
                    projectNameEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(projectLink, projectNameStart, projectNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            moreAdsInProjectText.setText(styledText);
            moreAdsInProjectText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Jobs get the blue toolbar, apply button and stay-safe text; every other category only sets
     * the stay-safe text grey.
     */
    private void applyCategoryTheme(CategoryChecks.CategoryType categoryType) {
        if (categoryType == CategoryChecks.CategoryType.JOBS) {
            ((Toolbar) findViewById(R.id.toolbar))
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            jobApplyButton.setBackgroundResource(R.drawable.background_button_blue);
            staySafeText
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.primary_blue));
        } else {
            staySafeText
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.primary_grey));
        }
    }

    /**
     * For project ads the price row gives way to an "in project" sentence whose project name,
     * green and clickable, opens the project screen.
     */
    private void bindInProject() {
        if (currentAd != null && currentAd.hasSubShop()) {
            ViewUtils.setVisible(priceContainer, false);
            ViewUtils.setVisible(inNewProjectText, true);
            String projectName = currentAd.getSubShop().getName();
            String inProject = LocalizedText.format(R.string.ad_detail_in_project, "project", projectName);
            int projectStart = inProject.indexOf(projectName);
            int projectEnd = projectStart + projectName.length();
            SpannableStringBuilder styledText = new SpannableStringBuilder(inProject);
            ClickableSpan clickableSpan = new LinkSpan(getContext()) {
                @Override
                public void onClick(View v) {
                    openSubShop(currentAd);
                }
            };
            styledText.setSpan(clickableSpan, projectStart, projectEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.primary_green)),
                    projectStart,
                    projectEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inNewProjectText.setText(styledText);
            inNewProjectText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fetches the ad and proceeds with the apply workflow.
     */
    private void applyForJob() {
        // Owners cannot apply to their own ads. The ad is fetched again so missingAttributes is
        // set from this response before needsJobSeekerProfile picks the resume or dashboard path.
        if (SessionManager.isOwnAccount(adSequence.current().getAccount().getId())) {
            return;
        }
        jobApplyButton.setLoading(true);
        ApiWrapper.getAd(adSequence.current().getId(), 5).subscribe(
                new Consumer<GetAd>() {
                    @Override
                    public void accept(GetAd ad) {
                        missingAttributes = ad.getAd().getJob().getMissingJobSeekerAttributes();
                        if (needsJobSeekerProfile()) {
                            applyWithResume(jobApplyButton);
                        } else {
                            applyViaDashboard(jobApplyButton);
                        }

                        String category = CategoryRepository.INSTANCE.getCategoryName(ad.getAd().getCategory().getId());

                        new AnalyticsClient(BratatoApplication.appContext).logEvent(
                                AnalyticsClient.AnalyticsEvent.AD_DETAILS_JOB_TAP_APPLY_DASHBOARD);
                        Analytics.trackEvent(
                                getScreenName(),
                                "ApplyEmail",
                                category,
                                AnalyticsParam.categoryName(category),
                                AnalyticsParam.categoryId(ad.getAd().getCategory().getId()),
                                AnalyticsParam.locationId(ad.getAd().getLocation().getId())
                        );
                        EventTracker.trackEvent(getScreenName(), "ApplyEmail", category, ad.getAd().getId());
                    }
                },
                new ErrorHandler() {
                    @Override
                    protected void onCode(int code) {
                        super.onCode(code);
                        jobApplyButton.setLoading(false);
                    }
                });
    }

    /**
     * Expects at least three sections and three tabs, matched by position: 0 shipping, 1 warranty,
     * 2 protection; get(2) throws if there are fewer sections.
     */
    private void bindBuyNowTabs(Ad ad, TabLayout tabLayout, final TextView textView) {
        ViewUtils.setVisibility(View.VISIBLE, tabLayout, textView);
        tabLayout.getTabAt(0).setText(ad.getBuyNowInfo().getSections().get(0).getTitle());
        tabLayout.getTabAt(1).setText(ad.getBuyNowInfo().getSections().get(1).getTitle());
        tabLayout.getTabAt(2).setText(ad.getBuyNowInfo().getSections().get(2).getTitle());
        // Each section's texts are joined and indented by gap_16; shipping is shown first, and tab
        // selection swaps in the matching text.
        final int margin = (int) getResources().getDimension(R.dimen.gap_16);
        final CharSequence shipping =
                StringHelper.indent(0, margin, LocalizedText.join(ad.getBuyNowInfo().getSections().get(0).getTexts()));
        final CharSequence warranty =
                StringHelper.indent(0, margin, LocalizedText.join(ad.getBuyNowInfo().getSections().get(1).getTexts()));
        final CharSequence protection =
                StringHelper.indent(0, margin, LocalizedText.join(ad.getBuyNowInfo().getSections().get(2).getTexts()));

        textView.setText(shipping);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        textView.setText(shipping);
                        break;
                    case 1:
                        textView.setText(warranty);
                        break;
                    case 2:
                        textView.setText(protection);
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Loads the content of the ad detail activity.
     */
    private void loadAd(AdSequence adSequence) {
        // Similar ads are passed as null because they are used only when fullAd already exists; on
        // a fresh screen the fetch supplies them.
        showAdSequence(adSequence, null);
    }

    /**
     * Same rule as the statistics link: all four promotions active disables the button, otherwise
     * it opens the promotion flow.
     */
    private void bindPromoteButton() {
        SimpleAd.Promotions promotions = adSequence.current().getPromotions();
        if (promotions.isBumpUp() &&
                promotions.isTopAd() &&
                promotions.isUrgentAd() &&
                promotions.isSpotlight()) {
            promoteButton.setEnabled(false);
        } else {
            promoteButton.setOnClickListener(promoteClickListener);
        }
    }

    /**
     * Main load path: set the ad type flags, bind what the SimpleAd has, then bind the full ad
     * from cache or fetch it.
     */
    private void showAdSequence(AdSequence adSequence, List<SimpleAd> similarAds) {
        this.adSequence = adSequence;
        final SimpleAd ad = adSequence.current();
        // isJob and isLocalJob must be set before getScreenName, the theme and the binders run, as
        // all of them branch on these flags.
        isJob = ad.isJob();
        Bugsnag.setContext(getScreenName());
        if (ad.hasBuyNowOptions()) {
            AdViewEvents.INSTANCE.trackView(ad.getId());
        }
        if (isJob) {
            // Job version 2 is the only case that marks a local job.
            isLocalJob = ad.getJob().getVersion() == 2;
        }
        final CategoryChecks.CategoryType detailsCategoryType = CategoryChecks.getCategoryType(ad.getCategory().getId());
        applyCategoryTheme(detailsCategoryType);
        refreshFavoriteState();

        // Binding the SimpleAd first fills title, price, seller and contact options while the full
        // ad is still loading.
        bindAdDetails(ad);
        if (fullAd != null) {
            bindAd(fullAd.getAd(), similarAds);
        } else {
            setLoadingState(true);
            // An older pending fetch is dropped so its late result cannot overwrite the ad being
            // shown.
            if (adRequest != null) {
                adRequest.dispose();
            }
            adRequest = ApiWrapper.getAd(ad.getId(), 5).subscribe(new Consumer<GetAd>() {

                @Override
                public void accept(final GetAd result) {

                    // A result that arrives after the screen started finishing is dropped rather
                    // than bound to views that are going away.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    fullAd = result;
                    bindAd(fullAd.getAd(), fullAd.getSimilarAds());
                    bindSafetyTips(fullAd);

                    setLoadingState(false);
                    // Cleared so onDestroy and the next load do not dispose a request that has
                    // already finished.
                    adRequest = null;

                    if (currentAd != null) {
                        // Releases taps that were waiting on adSubject; currentAd is set by bindAd
                        // just above, so they can read it.
                        adSubject.onNext(fullAd);

                        TrackingEvents.trackEvent(TrackingEvents.EventType.PRODUCT_VIEWED, currentAd.getCategory().getId(),
                                currentAd.getLocation().getId(), currentAd);
                    }
                }
            }, new ErrorHandler() {
                @Override
                public void accept(Throwable error) {
                    // Subscribers waiting for the full ad, and later ones, get the error and
                    // report it; with none waiting it is reported here.
                    if (!adSubject.hasObservers()) {
                        super.accept(error);
                    }
                    adSubject.onError(error);
                }
            });
        }

        // Every load starts at the top of the page.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Opens the fullscreen gallery on the current ad's image ids and base URI, starting at the
     * given index.
     */
    void openGallery(final int index) {
        startActivity(
                GalleryActivity.newIntent(this,
                        new ImageGallery(
                                adSequence.current().getImages().getIds(),
                                adSequence
                                        .current()
                                        .getImages()
                                        .getBaseUri()
                        ),
                        index)
        );
    }

    @Override
    protected void onSessionChanged(Session currentSession, Session newSession) {
        // Sign-out falls back to the contact options for an unknown viewer; sign-in reloads the
        // favorite state and checks again whether the new account owns this ad.
        if (newSession == null) {
            bindOwnership(AdOwnership.UNKNOWN);
        } else {

            refreshFavoriteState();

            // Check if the ad belongs to the newly logged in person
            if (SessionManager.isOwnAccount(adSequence.current().getAccount().getId())) {
                bindOwnership(AdOwnership.MINE);
            } else {
                bindOwnership(AdOwnership.NOT_MINE);
            }
        }
    }

    /**
     * Requires applyWithResume to have loaded jobSeekerProfile; builds a request from it plus the
     * given properties, the missing attributes and the URL, then sends it.
     */
    public void applyJobSeekerRequest(List<Property> properties, LoadingButton sender,
                                      String url) {
        JobSeekerProfileRequest request = jobSeekerProfile.getJobSeekerRequest(properties, missingAttributes, url);

        updateJobSeekerProfile(request, sender);
    }

    /**
     * Sends the profile with the Version header value from the earlier forms fetch; on success
     * applyViaDashboard continues with the same button, so the loading state spans both calls.
     */
    public void updateJobSeekerProfile(JobSeekerProfileRequest request, final LoadingButton sender) {
        sender.setLoading(true);
        ApiWrapper.updateJobSeekerProfile(request, jobSeekerVersion).subscribe(new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse httpResponse) {
                applyViaDashboard(sender);
            }
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                super.onCode(code);
                sender.setLoading(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Favorite sign-in toggles the favorite on RESULT_OK or RESULT_FIRST_USER; code 2 comes
        // from the edit screens and closes this one on RESULT_OK; 399 comes from the sign-in
        // started by the apply button and retries applyForJob.
        switch (requestCode) {
            case REQUEST_CODE_FAVORITE:
                if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
                    toggleFavorite();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 399:
                if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
                    applyForJob();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call pops a fragment if there is one; once the stack is empty, the ad page,
        // title and share and favorite actions come back.
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mainContainer.setVisibility(View.VISIBLE);
            setTitle(R.string.ad_detail_actionbar_title);
            // The scroll is posted so it runs after the container becomes visible again and can be
            // laid out; an immediate scrollTo on content with no height would be clamped.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollX, scrollY);
                }
            });
            setShareFavoriteVisible(true);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Matches the button id given to addButton in bindLeadGeneration.
        if (R.id.lead_generation_btn_ok == which) {
            successDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change rebuilds the screen from its intent, so the full ad is fetched
        // again.
        recreate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exactly one of the two extras is expected; sequence.current() is dereferenced a few
        // lines down, so a sequence must result from one of them.
        AdSequence sequence =
                JsonMapper.fromBundle(getIntent().getBundleExtra(EXTRAS_NAME), AdSequence.class);
        if (sequence == null) {
            GetAd getAd =
                    JsonMapper.fromBundle(getIntent().getBundleExtra(EXTRAS_NAME_DEEPLINKING), GetAd.class);
            if (getAd != null) {
                final List<SimpleAd> ads = new ArrayList<>();
                ads.add(getAd.getAd());
                sequence = new AdSequence(ads, 0);
            }
        }
        // A missing category is reported to Bugsnag with the current stack trace, and loading
        // continues anyway.
        if (sequence != null &&
                sequence.current() != null &&
                sequence.current().getCategory() == null) {
            SimpleAd ad = sequence.current();
            Bugsnag.notify(
                    ad.getId() != null ? ad.getId() : "Ad id is Null",
                    "Ad category should not be null",
                    new Throwable().getStackTrace(),
                    null);
        }

        adBannerManager = new AdBannerManager(this, BannerSlugs.fromSlug(sequence.current().getSlug()));
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ad_detail_actionbar_title));
        setContentView(R.layout.activity_ad_detail);
        ((Toolbar) findViewById(R.id.toolbar))
                .setTitleTextAppearance(this, R.style.toolbar_title);

        scrollView = findViewById(R.id.ad_detail_scrollview);
        // Swipes move only when a neighbouring ad exists; at either end of the list they do
        // nothing.
        scrollView.setOnTouchListener(new SwipeListener(this) {

            @Override
            public void onSwipeNext() {
                if (AdDetailActivity.this.adSequence.hasNext()) {
                    goToNextAd();
                }

            }

            @Override
            public void onSwipePrevious() {
                if (AdDetailActivity.this.adSequence.hasPrevious()) {
                    goToPreviousAd();
                }
            }
        });

        leaderBannerContainer = findViewById(R.id.ad_detail_leader_banner_container);

        mainContainer = findViewById(R.id.ad_detail_main_container);
        mainAdContainer = findViewById(R.id.ad_detail_main_ad_container);
        mainDescriptionContainer = findViewById(R.id.ad_detail_main_description_container);
        contactContainer = findViewById(R.id.ad_detail_contact_container);

        imagesPagerContainer = findViewById(R.id.ad_detail_images_pager_container);
        imagesPager = findViewById(R.id.ad_detail_images_pager);
        imageNumberText = findViewById(R.id.ad_detail_image_number);
        freeDeliveryText = findViewById(R.id.ad_detail_free_delivery);
        imagesDivider = findViewById(R.id.ad_detail_images_divider);
        middleBannerContainer = findViewById(R.id.ad_detail_middle_banner_container);

        topPanelPadding = findViewById(R.id.ad_detail_top_panel_padding);

        priceText = findViewById(R.id.ad_detail_price);
        discountText = findViewById(R.id.ad_detail_discount);
        negotiableText = findViewById(R.id.ad_detail_negotiable);
        titleText = findViewById(R.id.ad_detail_title);
        saleByMemberTitle = findViewById(R.id.ad_detail_sale_by_member_title);

        timestampTitle = findViewById(R.id.ad_detail_timestamp_title);
        timestampText = findViewById(R.id.ad_detail_timestamp);
        locationText = findViewById(R.id.ad_detail_location);

        staySafeText = findViewById(R.id.ad_detail_stay_safe);
        staySafeDivider = findViewById(R.id.ad_detail_stay_safe_divider);
        safetyTipsText = findViewById(R.id.ad_detail_safety_tips);
        seeAllSafetyTips = findViewById(R.id.ad_detail_see_all_safety_tips);
        safetyTipsContainer = findViewById(R.id.ad_detail_safety_tips_container);

        contactSellerButton =
                (LoadingButton) findViewById(R.id.ad_detail_contact_seller);
        contactOption = findViewById(R.id.ad_detail_contact_option);
        contactBuyButton = findViewById(R.id.ad_detail_contact_buy);
        contactCallView = findViewById(R.id.ad_detail_contact_call);
        contactChatButton = findViewById(R.id.ad_detail_contact_chat);
        requestPropertyInfoButton = findViewById(R.id.ad_detail_request_property_info);
        promoteButton = findViewById(R.id.ad_detail_promote);
        progressView = findViewById(R.id.ad_detail_progress);
        descriptionText = findViewById(R.id.ad_detail_description_text);
        descriptionSeeMore = findViewById(R.id.ad_detail_description_see_more);
        descriptionSeeMoreDivider = findViewById(R.id.ad_detail_description_see_more_divider);
        buyNowPanel = findViewById(R.id.ad_detail_buy_now_panel);
        exploreDsdPanel = findViewById(R.id.ad_detail_explore_dsd_panel);
        propertiesContainer =
                (ViewGroup) findViewById(R.id.ad_detail_properties_container);
        editActionView = findViewById(R.id.ad_detail_action_edit);
        deleteActionView = findViewById(R.id.ad_detail_action_delete);

        nonJobMemberIcon =
                (ImageView) findViewById(R.id.ad_detail_non_job_member_icon);
        nonJobAuthorizedText =
                (TextView) findViewById(R.id.ad_detail_non_job_authorized_text);
        nonJobVerifiedText =
                (BetterTextView) findViewById(R.id.ad_detail_non_job_verified);
        nonJobVerifiedIcon =
                (ImageView) findViewById(R.id.ad_detail_non_job_verified_info_icon);
        memberSinceText = findViewById(R.id.ad_detail_member_since);

        View reportActionView = findViewById(R.id.ad_detail_action_report);

        similarAdsPanel = findViewById(R.id.ad_detail_similar_ads_panel);
        similarAdsTitle = findViewById(R.id.ad_detail_similar_ads_title);
        similarAdsContainer =
                (ViewGroup) findViewById(R.id.ad_detail_similar_ads_container);
        shopContainer = findViewById(R.id.ad_detail_shop_container);
        shopBanner = findViewById(R.id.ad_detail_shop_banner);
        shopLogoFrame = findViewById(R.id.ad_detail_shop_logo_frame);
        shopLogo = findViewById(R.id.ad_detail_shop_logo);
        shopNameText = findViewById(R.id.ad_detail_shop_name);
        shopAllAds = findViewById(R.id.ad_detail_shop_all_ads);
        seeAllProjectAdsText = findViewById(R.id.ad_detail_see_all_project_ads);
        dfpBannerContainer = findViewById(R.id.ad_detail_dfp_banner_container);
        featuredBadge = findViewById(R.id.ad_detail_featured_badge);

        projectViewContainer = findViewById(R.id.ad_detail_project_view_container);
        jobImageContainer = findViewById(R.id.ad_detail_job_image_container);
        jobImageSerp = findViewById(R.id.ad_detail_job_image_serp_scaled);
        jobImage = findViewById(R.id.ad_detail_job_image);
        jobFeaturedBadge = findViewById(R.id.ad_detail_job_featured_badge);
        jobImageFailed = findViewById(R.id.ad_detail_job_image_failed);
        jobImageProgress = findViewById(R.id.ad_detail_job_image_progress);

        jobApplyButton =
                (LoadingButton) findViewById(R.id.ad_detail_job_contact_apply);
        jobApplyContainer = findViewById(R.id.ad_detail_job_contact_apply_container);
        jobApplyInfoText = findViewById(R.id.ad_detail_job_contact_apply_info);
        emailApplyButton =
                (LoadingButton) findViewById(R.id.ad_detail_email_apply_job);
        callApplyButton =
                (LoadingButton) findViewById(R.id.ad_detail_call_apply_job);
        leadGenerationDetail = findViewById(R.id.ad_detail_lead_generation_detail);
        getQuotesButton = findViewById(R.id.ad_detail_lead_generation_get_quotes_button);

        statisticsLayout = findViewById(R.id.ad_detail_statistics_layout);
        localJobContainer = findViewById(R.id.ad_detail_local_job_container);
        localJobImageContainer = findViewById(R.id.ad_detail_local_job_image_container);
        localJobImageView = findViewById(R.id.ad_detail_local_job_image);
        localJobImageProgress = findViewById(R.id.ad_detail_local_job_image_progress);
        aboutRoleContainerView = findViewById(R.id.ad_details_local_job_about_role_container);
        aboutRoleText = findViewById(R.id.ad_details_local_job_about_role);
        localJobTitle = findViewById(R.id.ad_detail_local_job_title);
        localJobFeaturedBadge = findViewById(R.id.ad_detail_local_job_featured_badge);
        localJobTimestamp = findViewById(R.id.ad_detail_local_job_timestamp);

        localJobMemberText = findViewById(R.id.ad_detail_local_job_member);
        localJobMemberSinceText = findViewById(R.id.ad_detail_local_job_member_since);
        localJobMemberIcon = findViewById(R.id.ad_detail_local_job_member_icon);
        localJobAuthorizedText =
                (TextView) findViewById(R.id.ad_detail_local_job_authorized_text);
        localJobVerifiedText = findViewById(R.id.ad_detail_local_job_verified);
        localJobVerifiedIcon = findViewById(R.id.ad_detail_local_job_verified_info_icon);
        localJobPropertiesContainer = (LinearLayout)
                findViewById(R.id.ad_detail_local_job_properties_container);
        creativePreview = findViewById(R.id.ad_detail_creative_preview);
        roleSeeMore = findViewById(R.id.ad_details_local_job_role_see_more);
        roleSeeMoreSeparator = findViewById(R.id.ad_details_local_job_role_see_more_separator);
        priceContainer = findViewById(R.id.ad_detail_price_container);
        inNewProjectText = findViewById(R.id.ad_detail_in_new_project);

        ViewTreeObserver observer = aboutRoleText.getViewTreeObserver();

        // About-role see-more shows when the last laid-out line is cut by an ellipsis, or when the
        // ad has creatives; for example, three lines with characters ellipsized on the third show
        // it.
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = aboutRoleText.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if ((lines > 0 && layout.getEllipsisCount(lines - 1) > 0) ||
                            adSequence.current().hasCreatives()) {
                        ViewUtils.setVisibility(View.VISIBLE, roleSeeMore, roleSeeMoreSeparator);
                    } else {
                        ViewUtils.setVisibility(View.GONE, roleSeeMore, roleSeeMoreSeparator);
                    }
                }
            }
        });

        roleSeeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(getScreenName(), "SeeMoreRole", adSequence.current().getId(),
                        SessionManager.INSTANCE.getAccountId());

                // Shows the about-role text in a fragment, with a gallery-size creative image when
                // the full ad has one and null otherwise.
                showFragment(AdDescriptionFragment.newInstance(
                        getString(R.string.ad_detail_about_role),
                        aboutRoleText.getText().toString(),
                        currentAd.hasCreatives() ? ImageUrlBuilder
                                .of(currentAd.getCreatives().getBaseUri(), currentAd.getCreatives().getFirstId())
                                .size(ImageSize.GALLERY) : null
                ));
            }
        });

        // Buy-now ads open the buy-now safety screen; others open the category one with the job
        // flag.
        staySafeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int categoryId = adSequence.current().getCategory().getId();
                if (adSequence.current().getFeatures().isBuyNow()) {
                    showDialogFragment(BuyNowLauncher.newInstance(categoryId));
                } else {
                    showDialogFragment(CategoryLauncher.newInstance(isJob, categoryId));
                }
            }
        });

        // Middle and ad-server banner containers become visible with their first banner, and each
        // later banner is appended; the leader container only receives views.
        adBannerManager.middleBanners().subscribe(new Consumer<BannerItem>() {

            @Override
            public void accept(final BannerItem bannerItem) {
                middleBannerContainer.setVisibility(View.VISIBLE);
                middleBannerContainer.addView(bannerItem.getView());
            }

        });

        adBannerManager.dfpBanners().subscribe(new Consumer<BannerItem>() {

            @Override
            public void accept(final BannerItem bannerItem) {
                dfpBannerContainer.setVisibility(View.VISIBLE);
                dfpBannerContainer.addView(bannerItem.getView());
            }

        });

        adBannerManager.leaderBanners().subscribe(new Consumer<BannerItem>() {

            @Override
            public void accept(final BannerItem bannerItem) {
                leaderBannerContainer.addView(bannerItem.getView());
            }

        });

        // Editing is limited to the signed-in owner. Categories that support the newer post flow
        // open PostAdV2Activity, others PostEditAdActivity, both with request code 2 so a saved
        // edit closes this screen.
        final OnClickListener editClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                final SimpleAd ad = adSequence.current();

                if (SessionManager.INSTANCE.isLoggedIn()) {
                    if (SessionManager.isOwnAccount(ad.getAccount().getId())) {
                        if (CategoryRepository
                                .INSTANCE
                                .getCategory(ad.getCategory().getId())
                                .supportsPostAdV2()) {
                            startActivityForResult(
                                    PostAdV2Activity.createEditIntent(getActivity(), ad.getId()),
                                    2
                            );
                        } else {
                            startActivityForResult(
                                    PostEditAdActivity.createEditIntent(AdDetailActivity.this, ad.getId()),
                                    2
                            );
                        }
                    }
                }
            }
        };


        // Signed-out taps are ignored; confirmDeleteAd checks ownership again before showing the
        // dialog.
        final OnClickListener deleteClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                final SimpleAd ad = adSequence.current();
                if (!SessionManager.INSTANCE.isLoggedIn()) {
                    return;
                }
                confirmDeleteAd(ad);
            }
        };

        // Assigned before loadAd at the end of onCreate, because bindStatistics and
        // bindPromoteButton attach this listener during the first bind.
        promoteClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPromoteClick(view);
            }
        };

        editActionView.setOnClickListener(editClickListener);
        deleteActionView.setOnClickListener(deleteClickListener);

        reportActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportAdActivity.start(AdDetailActivity.this, adSequence.current());
            }
        });

        // Records the contact tap in every analytics stream, then opens the contact dialog,
        // waiting for the full ad if needed.
        contactSellerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final SimpleAd ad = adSequence.current();
                String category = CategoryRepository.INSTANCE.getCategoryName(ad.getCategory().getId());

                Analytics.trackEvent(
                        getScreenName(),
                        "ContactSeller",
                        category,
                        AnalyticsParam.categoryName(category),
                        AnalyticsParam.categoryId(ad.getCategory().getId()),
                        AnalyticsParam.locationId(ad.getLocation().getId())
                );

                EventTracker.trackEvent(getScreenName(), "ContactSeller", category, ad.getId());
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.UNIQUE_BUYERS, ad);
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.TOTAL_BUYERS, ad);

                new AnalyticsClient(BratatoApplication.appContext).logEvent(
                        AnalyticsClient.AnalyticsEvent.AD_DETAILS_BUY_NOW_TAP_CONTACT_SELLER);
                new BuyerTracker(BratatoApplication.appContext).trackCategory(category);
                new AnalyticsClient(BratatoApplication.appContext).logCategory(category);
                if (currentAd != null) {
                    TrackingEvents.trackEvent(TrackingEvents.EventType.REPLY, currentAd.getCategory().getId(),
                            currentAd.getLocation().getId(), currentAd,
                            Arrays.asList(TrackingEvents.EventAction.EVENT_ACTION_ASK_SELLER));
                }
                contactSeller();
            }
        });

        // Setup: onContactClick
        this.contactOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClick(v);
            }
        });

        contactCallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallClick(v);
            }
        });

        // Records the chat tap, then opens the chat at once when the chat repository is ready.
        contactChatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleAd ad = adSequence.current();
                String category = CategoryRepository.INSTANCE.getCategoryName(ad.getCategory().getId());

                Analytics.trackEvent(
                        getScreenName(),
                        "Chat",
                        category,
                        AnalyticsParam.categoryName(category),
                        AnalyticsParam.categoryId(ad.getCategory().getId()),
                        AnalyticsParam.locationId(ad.getLocation().getId())
                );

                EventTracker.trackEvent(getScreenName(), "Chat", category, ad.getId());
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.UNIQUE_BUYERS, ad);
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.TOTAL_BUYERS, ad);

                new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_DETAILS_TAP_CHAT);

                new BuyerTracker(BratatoApplication.appContext).trackCategory(category);
                new AnalyticsClient(BratatoApplication.appContext).logCategory(category);
                if (currentAd != null) {
                    TrackingEvents.trackEvent(TrackingEvents.EventType.REPLY, currentAd.getCategory().getId(),
                            currentAd.getLocation().getId(), currentAd,
                            Arrays.asList(TrackingEvents.EventAction.EVENT_ACTION_CHAT));
                }

                ChatRepository chatRepository = ChatRepository.INSTANCE;

                if (chatRepository.isChatReady()) {
                    openChat(ad);
                } else {
                    SessionManager sessionManager = SessionManager.INSTANCE;
                    // Signed-out users are sent to the register screen with chat wording.
                    if (!sessionManager.isLoggedIn()) {
                        startActivity(RegisterActivity.createIntentWithTitle(AdDetailActivity.this,
                                false, getString(R.string.conversations_actionbar_title_swap),
                                getString(R.string.sign_in_conversations_login_text),
                                getString(R.string.sign_in_conversations_login_text),
                                getString(R.string.sign_in_conversations_sign_up_text)));

                        // Signed-out users are sent to log in. A combined stream of session, chat
                        // connection and conversation updates then retries the chat every time any
                        // of them emits, and opens it once the repository reports ready; that ends
                        // the stream, as a later tap ends the stream of an earlier one.
                        if (loginRequest != null) {
                            loginRequest.dispose();
                        }
                        // combineLatest emits only after each of the three streams has emitted at
                        // least once, and then on every later emission; the combined value is a
                        // placeholder because only the timing matters.
                        loginRequest = Observable.combineLatest(sessionManager.sessionChanges(),
                                chatRepository.connectionStates(), chatRepository.conversationUpdates(),
                                new Function3<Pair<Session, Session>, Pair<Boolean, Throwable>, Object, Object>() {
                                    @Override
                                    public Object apply(Pair<Session, Session> sessionChange, Pair<Boolean, Throwable> connectionState, Object conversationUpdate) {
                                        return "";
                                    }
                                }
                        ).doFinally(new Action() {
                            @Override
                            public void run() {
                                loginRequest.dispose();
                            }
                        }).subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object obj) {
                                if (ChatRepository.INSTANCE.isChatReady()) {
                                    loginRequest.dispose();
                                    openChat(ad);
                                }
                            }
                        }, new ErrorHandler());
                    }
                }
            }
        });

        requestPropertyInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallSellerClick(v);
            }
        });

        // Retry for a failed full-size job image: reloads both stages for the current ad.
        jobImageFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadJobImage(adSequence.current().getImages());
            }
        });

        // Shared by the job apply and email apply buttons.
        final OnClickListener applyClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleAd ad = adSequence.current();
                String category = CategoryRepository.INSTANCE.getCategoryName(ad.getCategory().getId());
                AnalyticsParam categoryNameParam = AnalyticsParam.categoryName(category);
                AnalyticsParam categoryIdParam = AnalyticsParam.categoryId(ad.getCategory().getId());
                AnalyticsParam locationIdParam = AnalyticsParam.locationId(ad.getLocation().getId());
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.UNIQUE_BUYERS, ad);
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.TOTAL_BUYERS, ad);
                new BuyerTracker(BratatoApplication.appContext).trackCategory(category);
                new AnalyticsClient(BratatoApplication.appContext).logCategory(category);
                if (currentAd != null) {
                    TrackingEvents.trackEvent(TrackingEvents.EventType.REPLY, currentAd.getCategory().getId(),
                            currentAd.getLocation().getId(), currentAd,
                            Arrays.asList(TrackingEvents.EventAction.EVENT_ACTION_APPLY_NOW));
                }
                SimpleAd.Job.ApplyVia applyVia = ad.getJob().getApplyVia();
                // The apply routes are tried in order: dashboard, email, phone, URL, and only the
                // first match runs. For example, a job with both email and URL opens the email
                // reply screen.
                if (applyVia.getDashboard()) {
                    // Dashboard apply needs a session; signed-out users go to registration with
                    // code 399, and onActivityResult resumes through applyForJob.
                    if (SessionManager.INSTANCE.isLoggedIn()) {
                        if (needsJobSeekerProfile()) {
                            applyWithResume(jobApplyButton);
                        } else {
                            applyViaDashboard(jobApplyButton);
                        }
                        new AnalyticsClient(BratatoApplication.appContext).logEvent(
                                AnalyticsClient.AnalyticsEvent.AD_DETAILS_JOB_TAP_APPLY_DASHBOARD);
                        Analytics.trackEvent(getScreenName(), "ApplyEmail", category, categoryNameParam,
                                categoryIdParam, locationIdParam);
                        EventTracker.trackEvent(getScreenName(), "ApplyEmail", category, ad.getId());
                    } else {
                        startActivityForResult(RegisterActivity.createIntent(AdDetailActivity.this), 399);
                    }
                } else if (applyVia.getEmail() != null) {
                    AdReplyJobActivity.start(AdDetailActivity.this, ad);
                } else if (applyVia.getPhoneNumber() != null) {
                    ChooserDialog.newInstance(LocalizedText.format(R.string.ad_detail_job_call, "name",
                            adSequence.current().getContactCard().getName()), ad.getCategory().getId(),
                            ad.getLocation().getId(), Collections.singletonList(applyVia.getPhoneNumber()),
                            fullAd != null && fullAd.hasSafetyTips() ? fullAd.getSafetyTips() : new ArrayList<String>())
                            .show(getSupportFragmentManager(), "chooser_dialog");
                    new AnalyticsClient(BratatoApplication.appContext).logEvent(
                            AnalyticsClient.AnalyticsEvent.AD_DETAILS_JOB_TAP_APPLY);
                } else if (applyVia.getUrl() != null) {
                    ApplyJobUrlDialog.newInstance(ad.getTitle(), applyVia.getUrl())
                            .show(getSupportFragmentManager(), "apply_job_url");
                }
            }
        };
        jobApplyButton.setOnClickListener(applyClickListener);
        emailApplyButton.setOnClickListener(applyClickListener);
        callApplyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallApplyClick(v);
            }
        });

        final OnClickListener buyNowClickListener = new OnClickListener() {
            // Callback used when the tap came before the fetch: the emitted ad is ignored and
            // currentAd is read instead, which bindAd has set before adSubject emits.
            private void openCheckout(GetAd ad) {
                startActivity(BuyNowCheckoutActivity.createIntent(AdDetailActivity.this, currentAd));
                contactBuyButton.setLoading(false);
            }

            @Override
            public void onClick(View v) {
                final SimpleAd ad = adSequence.current();
                String category = CategoryRepository.INSTANCE.getCategoryName(ad.getCategory().getId());

                Analytics.trackEvent(
                        getScreenName(),
                        "BuyNow",
                        category,
                        AnalyticsParam.categoryName(category),
                        AnalyticsParam.categoryId(ad.getCategory().getId()),
                        AnalyticsParam.locationId(ad.getLocation().getId())
                );
                EventTracker.trackEvent(getScreenName(), "BuyNow", category, ad.getId());
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.UNIQUE_BUYERS, ad);
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(AnalyticsClient.AnalyticsEvent.TOTAL_BUYERS, ad);
                new AnalyticsClient(BratatoApplication.appContext).logEvent(
                        AnalyticsClient.AnalyticsEvent.AD_DETAILS_BUY_NOW_TAP_BUY_NOW);
                new BuyerTracker(BratatoApplication.appContext).trackCategory(category);
                new AnalyticsClient(BratatoApplication.appContext).logCategory(category);
                // Before the full ad arrives, the button shows a spinner and the checkout opens
                // from adSubject; if the fetch fails, the error handler clears the spinner.
                if (currentAd == null) {
                    contactBuyButton.setLoading(true);
                    adSubject.subscribe(this::openCheckout, new ErrorHandler() {
                        @Override
                        protected void onCode(int code) {
                            super.onCode(code);
                            contactBuyButton.setLoading(false);
                        }
                    });
                } else {
                    startActivity(BuyNowCheckoutActivity.createIntent(AdDetailActivity.this, currentAd));
                }
                // The place-order event is logged on every tap; the REPLY event needs currentAd
                // and is skipped for early taps.
                new AnalyticsClient(BratatoApplication.appContext).logAdEvent(
                        AnalyticsClient.AnalyticsEvent.AD_DETAILS_BUY_NOW_TAP_PLACE_ORDER, ad);
                if (currentAd != null) {
                    TrackingEvents.trackEvent(TrackingEvents.EventType.REPLY, currentAd.getCategory().getId(),
                            currentAd.getLocation().getId(), currentAd,
                            Arrays.asList(TrackingEvents.EventAction.EVENT_ACTION_BUY_NOW));
                }
            }
        };
        contactBuyButton.setOnClickListener(buyNowClickListener);

        // Keep the job images at a 4:3 aspect ratio once their width is known
        ViewUtils.whenLaidOut(jobImage, new ViewUtils.LayoutCallback<ImageView>() {
            @Override
            public void onLaidOut(ImageView view) {
                int width = jobImage.getWidth();
                // Multiplies before dividing so the integer math keeps precision; a width of 1080
                // gives a height of 810, while 3 / 4 evaluated first would be 0.
                jobImage.getLayoutParams().height = width * 3 / 4;
                jobImage.requestLayout();
            }
        });
        ViewUtils.whenLaidOut(jobImageSerp, new ViewUtils.LayoutCallback<ImageView>() {
            @Override
            public void onLaidOut(ImageView view) {
                int width = jobImageSerp.getWidth();
                jobImageSerp.getLayoutParams().height = width * 3 / 4;
                jobImageSerp.requestLayout();
            }
        });

        // loadAd must come before the delete prompt and bindPromoteButton, because the adSequence
        // field is set only inside showAdSequence.
        loadAd(sequence);
        if (getIntent().getBooleanExtra(SHOW_DELETE_EXTRA, false)) {
            confirmDeleteAd(adSequence.current());
        }
        bindPromoteButton();

        // Opens the doorstep-delivery info page in the in-app web view.
        findViewById(R.id.ad_detail_learn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(WebViewActivity.newIntent(AdDetailActivity.this,
                        getString(R.string.buy_now_open),
                        KeyboardHelper.buildUrl("/doorstep-delivery-info?android=true")));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_ad_details, menu);
        menu.findItem(R.id.action_share).setVisible(true);
        // The favorite item is stored before refreshFavoriteState so the stored state can set its
        // icon; optionsMenu is kept for setShareFavoriteVisible.
        favoriteMenuItem = menu.findItem(R.id.action_favorite);
        refreshFavoriteState();
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes the pending fetch and the login-then-chat watcher so neither calls back into a
        // destroyed screen.
        if (adRequest != null) {
            adRequest.dispose();
        }
        if (loginRequest != null) {
            loginRequest.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // The tracked label follows the state before the tap: "DeleteFavorite" when
                // currently a favorite, "AddFavorite" otherwise.
                Analytics.trackEvent(getScreenName(), isFavorite ? "DeleteFavorite" : "AddFavorite");
                EventTracker.trackEvent(
                        getScreenName(),
                        isFavorite ? "DeleteFavorite" : "AddFavorite",
                        adSequence.current().getId(),
                        SessionManager.INSTANCE.getAccountId()
                );
                SessionManager sessionManager = SessionManager.INSTANCE;
                if (sessionManager.isLoggedIn()) {
                    toggleFavorite();
                } else {
                    startActivityForResult(RegisterActivity.createIntentWithTitle(this, false,
                            getString(R.string.favorite_ad_title),
                            getString(R.string.favorite_ad_login_message),
                            getString(R.string.favorite_ad_login_message),
                            getString(R.string.favorite_ad_login_message)), REQUEST_CODE_FAVORITE);
                    overridePendingTransition(0, 0);
                }
                return true;
            case R.id.action_share:
                Analytics.trackEvent(getScreenName(), "Share");
                EventTracker.trackEvent(getScreenName(), "Share", adSequence.current().getId(),
                        SessionManager.INSTANCE.getAccountId());
                // Shares the current SimpleAd through ShareHelper.
                ShareHelper.share(this, adSequence.current());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final SimpleAd ad = adSequence.current();
        AnalyticsParam slug = AnalyticsParam.slug(ad.getSlug());
        Analytics.trackScreen(getScreenName(), slug);
        EventTracker.trackScreen(getScreenName(), "Ad Id", ad.getId());
        TrackingEvents.trackScreen(getScreenName());
        // The subscription is bound to end at the PAUSE event. A change for this ad toggles only
        // when it disagrees with isFavorite, so an event matching the flag that toggleFavorite has
        // already flipped causes no second toggle.
        bindToLifecycle(ObserveSession.Event.PAUSE, SessionManager.INSTANCE.favoriteEvents()).subscribe(
                new Consumer<Pair<Boolean, SimpleAd>>() {
            @Override
            public void accept(final Pair<Boolean, SimpleAd> change) {
                if (change.second.getId().equals(ad.getId()) && change.first != isFavorite) {
                    toggleFavorite();
                }
            }
        }, new ErrorHandler());
    }

    /**
     * Public switch for the whole contact bar: VISIBLE when true and GONE when false.
     */
    public void setContactContainerVisible(boolean visible) {
        contactContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
