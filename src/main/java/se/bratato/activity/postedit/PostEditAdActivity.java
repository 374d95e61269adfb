/*
 * Drives the screen for posting a new ad or editing an existing one, revealing one stage at a
 * time: a category chosen in the sliding stack or the job dialog, then a location taken from the
 * profile or the location picker, then a server-built form. Picking a location emits on
 * locationSelected, which leads to loadPostAdForm; its response passes through formConsumer, which
 * builds the fields and the buy-now, no-expiration, sub-shop and image settings before
 * sectionConsumer shows the DATA stage. Edit mode first loads the existing ad, prefills this
 * shared state and then hands its form to the same formConsumer. Posting validates the fields and
 * compares the built Ad with the snapshot from saveInitialState. It then uploads the images, sends
 * the post or edit request and closes the screen.
 */
package se.bratato.activity.postedit;

import aa.CategoryChecks;
import aa.CategoryLabels;
import util.DrawableSpan;
import util.KeyboardHelper;
import aa.LinkSpan;
import aa.PhotoFiles;
import util.ViewUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import b8.RejectionDialog;

import lifecycle.ObserveSession;

import validation.ValidationError;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarato.R;

import validators.FormValidator;

import ea.BuyNowField;
import ea.ExtraField;
import ea.FieldContext;
import ea.FormFactory;
import ea.FormField;

import f8.AdImageManager;

import location.LocationItem;
import location.LocationRepository;

import ha.LocationView;

import session.SessionManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsParam;
import analytics.BuyerTracker;
import tracking.EventTracker;
import tracking.TrackingEvents;

import java.io.File;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import category.Category2;
import n8.CategoryBrowser;
import category.CategoryRepository;

import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.WebViewActivity;
import se.bratato.activity.filter.LocationActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.AdType;
import se.bratato.api.models.request.Ad;
import se.bratato.api.models.request.ContactCard;
import se.bratato.api.models.request.PostAd;
import se.bratato.api.models.request.property.Property;
import se.bratato.api.models.response.AdForm;
import se.bratato.api.models.response.EditAdForm;
import se.bratato.api.models.response.Login;
import se.bratato.api.models.response.PhoneNumber;
import se.bratato.api.models.response.PostAdForm;
import se.bratato.api.models.response.Profile;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.gallery.GalleryAlbumActivity;
import se.bratato.json.JsonMapper;
import se.bratato.models.AdImage;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.ClearableEditText;
import se.bratato.widget.HelperTextInputLayout;
import se.bratato.widget.LoadingButton;
import se.bratato.widget.VerifiedPhoneNumbersLayout;
import se.bratato.widget.fieldview.LocationViewFieldView;
import se.bratato.widget.multiview.MultiView;
import se.bratato.widget.slidingstack.SlidingStack;

import toast.Toast2;
import toast.ToastColor;

import localization.LocalizedText;

import w8.PhotoPickerDialog;
import w8.Rules;

import filters.LocationFilter;

/**
 * The screen itself also acts as the DialogInterface.OnClickListener for the photo picker, so the
 * gallery and camera button ids arrive in onClick and are routed from there.
 */
public class PostEditAdActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Request codes for camera and gallery results; onActivityResult uses the code to tell
     * ordinary photos from creatives, so every code here is distinct.
     */
    private static final int REQ_CODE_AD_CAMERA = 0;
    private static final int REQ_CODE_PICK_PHOTOS = 1;
    private static final int REQ_CODE_CREATIVE_CAMERA = 2;
    private static final int REQ_CODE_PICK_CREATIVES = 3;
    /**
     * Codes for the location picker and the phone-number screen, routed by the same switch in
     * onActivityResult.
     */
    private static final int REQ_CODE_LOCATION_CHANGED = 101;
    private static final int REQ_CODE_PHONE_ADDED = 102;
    /**
     * Permission request codes; onRequestPermissionsResult resumes the gallery pick for the read
     * code and the camera capture for the write code.
     */
    private static final int REQ_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 103;
    private static final int REQ_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 104;

    /**
     * Stages of the form, in the order sectionConsumer reveals them: each later stage shows more
     * panels and hides nothing that the earlier stage needs.
     */
    private enum Section {
        CATEGORY,
        LOCATION,
        DATA
    }

    /**
     * Emits a bare Object each time a location is accepted, by the profile-location prompt or by
     * the location picker result; the subscriber in onCreate hides the data panels and loads the
     * form again.
     */
    private final PublishSubject<Object> locationSelected = PublishSubject.create();
    /**
     * Field keys whose current value switches off the no-expiration option; noExpirationListener
     * adds a key with TRUE when its value is in a disabled list and removes it otherwise.
     */
    private final Map<String, Boolean> disabledNoExpirationFields = new HashMap<>();
    /**
     * Target of the camera capture, set by takePhoto or takeCreativePhoto just before the camera
     * starts and read back in onActivityResult and scanCameraImage; both capture paths share these
     * two fields.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;
    // Whether the storage permission last asked for was asked for a creative.
    private boolean permissionForCreative;
    private LinearLayout photoGallery;
    private LinearLayout jobsPhotoGallery;
    private LinearLayout creativeGallery;
    private View photoCamera;
    private View jobsPhotoCamera;
    private TextView addPhotoButton;
    private TextView addJobsPhotoButton;
    private TextView addCreativeButton;
    /**
     * Upload caps copied from the form enhancements in formConsumer; they stay 0 until a form that
     * allows images or creatives arrives, which disables the matching add button in refreshImages.
     */
    private int maxImages;
    private int maxCreatives;
    /**
     * Created by FormFactory each time formConsumer runs and null before that; buildAd checks for
     * null, and validateAndSubmit walks it as validators.
     */
    private List<FormField> formFields;
    private SlidingStack categoryStack;
    private HelperTextInputLayout jobCategoryLayout;
    private View adTypePanel;
    private TextView sellButton;
    private TextView rentButton;
    /**
     * Value of the Version response header of the last form request; it is sent back with the post
     * or edit call.
     */
    private String formVersion;
    /**
     * Set when the launching intent carries an "ad_id" extra; it switches titles, the form
     * context, the buy-now and no-expiration defaults and the request used on submit.
     */
    private boolean isEdit;
    private boolean hasImages;
    private boolean hasCreatives;
    private boolean requireImages;
    private boolean requireCreatives;
    private boolean hasCategoryTooltip;
    private boolean buyNowEligible;
    private boolean hasBuyNowMinPrice;
    /**
     * State of the ad being edited: whether it was opted into buy-now and whether it had no
     * expiration; formConsumer uses them to seed the controls in edit mode only.
     */
    private boolean buyNowOptedIn;
    private boolean noExpirationAvailable;
    private boolean noExpiration;
    private boolean dynamicTitle;
    /**
     * Id of the ad being edited, or a random number for a new ad; either way it keys the
     * AdImageManager instance used by this screen.
     */
    private String adId;
    /**
     * Chosen ad type; null while the sale/rent chooser waits for a tap, and loadPostAdForm reads
     * its key, so it must be set before the form loads.
     */
    private AdType adType;
    /**
     * Both consumers are built in onCreate; showLocationSection, loadPostAdForm and the category
     * listener call them, so they run only after onCreate has assigned them.
     */
    private Consumer<Section> sectionConsumer;
    private Consumer<AdForm> formConsumer;
    private View progressView;
    private View progressText;
    private ScrollView scrollView;
    private LocationView locationView;
    private View photoError;
    private View jobsPhotoError;
    private View creativeError;
    private BetterTextView contactName;
    private BetterTextView contactEmail;
    private BetterTextView contactEmailLabel;
    private VerifiedPhoneNumbersLayout phoneNumbersLayout;
    private TextView noEmailPhoneNotice;
    private LoadingButton postButton;
    private CheckedTextView termsCheckbox;
    private TextView termsText;
    private CheckedTextView buyNowOptIn;
    private CheckedTextView noExpirationCheck;
    private List<AdForm.DisabledFor> noExpirationAttributes;
    private View noExpirationPanel;
    private MultiView subShopView;
    private boolean hasSubShops;
    private String subShopSlug;
    /**
     * Holds the current photos and creatives; its change stream redraws the galleries and its
     * lists are compared with initialImages and initialCreatives.
     */
    private AdImageManager imageManager;
    /**
     * Snapshot taken by saveInitialState; getChangedAd compares the current Ad and image lists
     * against it to detect edits.
     */
    private Ad initialAd;
    private List<AdImage> initialImages;
    private List<AdImage> initialCreatives;
    /**
     * Rejection of the edited ad; when set, onCreateOptionsMenu adds the info action that opens
     * the rejection dialog.
     */
    private SimpleAd.Rejection adRejection;
    /**
     * Whether the loaded form is flagged as a jobs form by the server, as opposed to
     * isJobCategory, which checks the chosen category id.
     */
    private boolean isJobsForm;
    /**
     * Set in onCreate for a child of the property category opened without an ad type, so that
     * locationSelected shows the sale/rent chooser before loading the form.
     */
    private boolean showAdTypeChooser = false;
    private boolean jobCategorySelected;
    /**
     * Null until a category is chosen; buildAd returns null in that case and the LOCATION stage
     * unboxes it, so it is set before that stage runs.
     */
    private Integer categoryId;
    private CategoryChecks.CategoryType categoryType;
    /**
     * Taken from the form; when true the DATA stage shows the terms checkbox and keeps the post
     * button disabled until it is ticked.
     */
    private boolean termsAcceptanceRequired;
    /**
     * Taken from the form; when true showPhoneNumbers also lists unverified numbers and the phone
     * screen is started with the same flag.
     */
    private boolean bypassVerification;
    private View.OnClickListener changeLocationListener;
    /**
     * The price field of a buy-now form, kept so the opt-in checkbox and the discount radios can
     * push their state into it.
     */
    private BuyNowField buyNowField;
    private View offerDecisionContainer;
    private RadioGroup discountRadioGroup;
    private TextView finalPriceTooltip;
    private RadioButton discountYes;
    private RadioButton discountNo;
    private View formProgress;

    /**
     * The in-flight form request; loadPostAdForm disposes it before starting another so that only
     * the latest response reaches formConsumer.
     */
    private Disposable formRequest;

    /**
     * A category change made elsewhere recreates the screen so every stage is rebuilt for the new
     * category.
     */
    @Override
    protected void onCategoriesChanged(final Category2 category, final Category2 subCategory) {
        super.onCategoriesChanged(category, subCategory);
        recreate();
    }

    /**
     * Colours the toolbar, buttons and labels for the current categoryType: blue for jobs, green
     * otherwise. getTheme applies the category style, so categoryType has to be set before this
     * runs.
     */
    private void applyCategoryTheme() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final TypedValue typedValue = new TypedValue();
        // The resolveRefs argument is false here, so the value may still hold an attribute
        // reference, while the phone-number value below is resolved with true.
        getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, false);
        locationView.setTypedValue(typedValue);

        final BetterTextView automaticYes = findViewById(R.id.post_edit_automatic_yes);
        final BetterTextView titleName = findViewById(R.id.post_edit_title_name);
        final BetterTextView emailLabel = findViewById(R.id.post_edit_contact_panel_email_label);

        final TypedValue phoneNumberTypedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorControlActivated, phoneNumberTypedValue, true);
        phoneNumbersLayout.setTypedValue(phoneNumberTypedValue);
        phoneNumbersLayout.setCategoryId(categoryId);

        // The jobs branch colours the jobs and creative add buttons and uses the post-job title;
        // the other branch colours the regular photo button only.
        if (categoryType == CategoryChecks.CategoryType.JOBS) {

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            setTitle(isEdit ? R.string.edit_ad_title : R.string.post_job_title);

            addJobsPhotoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            addCreativeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            automaticYes.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            titleName.setTextColor(ContextCompat.getColor(this, R.color.primary_blue));
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.primary_blue));

            postButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_button_blue));
            termsCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox_blue, 0, 0, 0);

        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_green));
            setTitle(isEdit ? R.string.edit_ad_title : R.string.post_ad_title);

            addPhotoButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_green));
            automaticYes.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_green));
            titleName.setTextColor(ContextCompat.getColor(this, R.color.primary_green));
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.primary_green));

            postButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_button_green));
            termsCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox, 0, 0, 0);

        }
    }

    /**
     * Records a category picked from the job dialog or the intent extra and moves straight on to
     * the location stage.
     */
    private void setCategory(final int id) {
        categoryId = id;
        showLocationSection();
    }

    /**
     * Offers the profile's location for reuse, falling back to the session location when the
     * profile has none or it is not in the repository. The offer is only made for a leaf location
     * that is not deactivated; otherwise the location view is cleared and the prompt hidden.
     */
    private void showLocationSection() {
        final TextView automaticText = findViewById(R.id.post_edit_automatic_text);
        final TextView automaticYes = findViewById(R.id.post_edit_automatic_yes);
        final TextView automaticChange = findViewById(R.id.post_edit_automatic_change);

        final SessionManager sessionManager = SessionManager.INSTANCE;
        final Profile profile = sessionManager.getProfile();

        LocationItem.LocationNode profileLocation;
        if (profile != null) {
            profileLocation = LocationRepository.INSTANCE.get(profile.getLocation());
        } else {
            profileLocation = null;
        }

        if (profileLocation == null) {
            profileLocation = sessionManager.getLocation();
        }

        if (profileLocation != null && profileLocation.isLeaf() && !profileLocation.isDeactivated()) {
            locationView.setLocation(profileLocation);

            // Accepting the offer tracks the location id, emits locationSelected so the form
            // loads, and hides the prompt.
            automaticChange.setOnClickListener(changeLocationListener);
            automaticYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    EventTracker.trackEvent(getScreenName(), "UseLocation", "l2_location_id",
                            Integer.valueOf(locationView.getLocation().getId()).toString());
                    locationSelected.onNext(new Object());
                    ViewUtils.setVisibility(View.GONE, automaticText, automaticYes, automaticChange);
                }
            });
            ViewUtils.setVisibility(View.VISIBLE, automaticText, automaticYes, automaticChange);
        } else {
            locationView.clear();
            ViewUtils.setVisibility(View.GONE, automaticText, automaticYes, automaticChange);
        }
        // Consumer.accept declares Exception, so the call is wrapped; a failure is printed and the
        // location stage simply stays unchanged.
        try {
            sectionConsumer.accept(Section.LOCATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the form for the current category, location and ad type, so categoryId, the location
     * view and adType must all be set first. The spinner is shown and any earlier request is
     * disposed, so only the newest answer reaches formConsumer.
     */
    private void loadPostAdForm() {

        formProgress.setVisibility(View.VISIBLE);

        if (formRequest != null && !formRequest.isDisposed()) {
            formRequest.dispose();
        }
        formRequest = ApiWrapper.getPostAdForm(categoryId.intValue(), locationView.getLocation().getId(), adType.getKey())
                .map(new Function<HttpResponse, AdForm>() {
                    @Override
                    public AdForm apply(final HttpResponse httpResponse) {
                        // A response without a Version header is turned into an exception, which
                        // reaches the ErrorHandler below instead of formConsumer, because later
                        // submits need the version.
                        formVersion = httpResponse.getHeader("Version");
                        final PostAdForm postAdForm = httpResponse.getModel(PostAdForm.class);
                        final AdForm adForm = postAdForm.getAdForm();
                        if (formVersion == null) {
                            throw new IllegalStateException(String.format("Version header is null in response - headers:\n%s\n body:\n%s\n",
                                    JsonMapper.toJson(httpResponse.getHeaders()), JsonMapper.toJson(adForm)));
                        }
                        // These flags are set before formConsumer runs, since the phone list, the
                        // DATA stage and the terms check all read them.
                        isJobsForm = adForm.getEnhancements().isJobs();
                        bypassVerification = adForm.hasBypassVerificationPermission();
                        termsAcceptanceRequired = adForm.isTermsAcceptanceRequired();

                        return adForm;
                    }
                })
                .zipWith(SessionManager.INSTANCE.getPhoneNumbers(), new BiFunction<AdForm, List<PhoneNumber>, AdForm>() {
                    @Override
                    public AdForm apply(final AdForm form, final List<PhoneNumber> phoneNumbers) {
                        // The newest number, the list's last entry, is handed to tracking; an
                        // empty or null list is skipped.
                        if (phoneNumbers != null && phoneNumbers.size() > 0) {
                            TrackingEvents.setPhoneNumber(phoneNumbers.get(phoneNumbers.size() - 1).getNumber());
                        }
                        showPhoneNumbers(phoneNumbers);
                        return form;
                    }
                })
                .subscribe(formConsumer, new ErrorHandler() {
                    @Override
                    protected void onCode(final int code) {

                        formProgress.setVisibility(View.GONE);

                        if (code == 403) {
                            final String message = LocalizedText.format(R.string.default_notification_error_forbidden_post,
                                    "market", LocalizedText.get(R.string.market));
                            final Toast2 toast = new Toast2(BratatoApplication.appContext);
                            toast.show(message);

                        } else if (code == 428) {
                            final String message = LocalizedText.format(R.string.default_notification_error_no_sub_shop,
                                    "market", LocalizedText.get(R.string.market));
                            final Toast2 toast = new Toast2(BratatoApplication.appContext);
                            toast.show(message);

                        } else {
                            super.onCode(code);
                        }
                    }
                });
    }

    /**
     * The localized text gets " ICON " in its doorstep placeholder, and the four letters of ICON
     * are then covered by a drawable span. For example, "Sell with {doorstep}" becomes "Sell with
     * ICON ", and the span covers ICON.
     */
    private void setBuyNowOptInText(final CheckedTextView checkBox) {
        final String text = LocalizedText.format(R.string.post_edit_ad_buy_now_sell_through_swap, "doorstep", " ICON ");
        final int start = text.indexOf("ICON");
        final DrawableSpan span = new DrawableSpan(this, R.drawable.icon_door_step);
        final SpannableStringBuilder result = new SpannableStringBuilder(text);
        result.setSpan(span, start, start + "ICON".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(result);
    }

    /**
     * Redraws the contact phone list: verified numbers always appear and unverified ones only when
     * bypassVerification is set. The email row is hidden without an email, and the add-number
     * control is hidden for jobs forms or when there is no email.
     */
    private void showPhoneNumbers(final List<PhoneNumber> phoneNumbers) {
        phoneNumbersLayout.clearPhoneNumbers();
        if (!SessionManager.INSTANCE.hasEmail()) {
            ViewUtils.setVisibility(View.GONE, contactEmail, contactEmailLabel);
        }
        for (PhoneNumber phoneNumber : phoneNumbers) {
            if (phoneNumber.isVerified() || bypassVerification) {
                phoneNumbersLayout.addPhoneNumber(phoneNumber.getNumber());
            }
        }

        if (isJobsForm || !SessionManager.INSTANCE.hasEmail()) {
            phoneNumbersLayout.hideAddView();
        } else {
            phoneNumbersLayout.showAddView();
        }

    }

    /**
     * Highlights the tapped sale or rent button in red and loads the form for it; null resets both
     * buttons to white and grey and loads nothing, leaving the user to choose.
     */
    private void selectAdType(final AdType type) {
        if (type == null) {
            rentButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));
            rentButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_grey));
            sellButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));
            sellButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_grey));

        } else if (type == AdType.FOR_RENT) {
            rentButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nineties_red));
            rentButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.pure_white));
            sellButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));
            sellButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_grey));

        } else if (type == AdType.FOR_SALE) {
            rentButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));
            rentButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_grey));
            sellButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nineties_red));
            sellButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.pure_white));

        }

        if (type != null) {
            adType = type;
            loadPostAdForm();
        }
    }

    /**
     * Shows an unticked terms checkbox and disables posting; the checkbox's click listener in
     * onCreate enables the post button again once it is ticked.
     */
    private void requireTermsAcceptance() {
        ViewUtils.setVisible(termsCheckbox, true);
        termsCheckbox.setChecked(false);
        postButton.setEnabled(false);
        ViewUtils.setVisible(termsText, false);
    }

    /**
     * Handles the photo picker buttons. A creative pick is recognised by a PhotoPickerDialog under
     * the "add_creative" tag, and this is stored so a later permission result can resume the same
     * path. Without the needed permission the dialog closes and a request is made instead.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {

        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("add_creative");
        final boolean isCreative = fragment instanceof PhotoPickerDialog && ((PhotoPickerDialog) fragment).isCreative();
        permissionForCreative = isCreative;

        if (which == R.id.btn_choose_from_gallery) {
            // Gallery picks need READ_EXTERNAL_STORAGE on Android M and later; the creative
            // gallery is only used for a job category, and any other case picks ordinary photos.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQ_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
                    dialogInterface.dismiss();
                    return;
                }
            }

            if (isCreative && isJobCategory()) {
                pickCreatives();
            } else {
                pickPhotos();
            }
            dialogInterface.dismiss();
        } else if (which == R.id.btn_take_photo) {
            // The camera needs WRITE_EXTERNAL_STORAGE only from M up to but not including Q; other
            // API levels go straight to the capture.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQ_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
                    dialogInterface.dismiss();
                    return;
                }
            }
            if (isCreative) {
                takeCreativePhoto();
            } else {
                takePhoto();
            }
            dialogInterface.dismiss();
        }
    }

    /**
     * Creates an empty photo file and asks the camera app to write the full image into it through
     * a FileProvider URI. If no file can be created, a toast is shown and no camera is started.
     */
    private void takePhoto() {

        final File file = PhotoFiles.INSTANCE.getNewEmptyPhotoFile(this);

        if (file == null) {

            final Toast2 toast = new Toast2(BratatoApplication.appContext);
            toast.show(R.string.photo_upload_notification_error_file_not_created);

        } else {

            cameraImageUri = FileProvider.getUriForFile(this, "com.drarato", file);
            cameraImageFile = file;

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            // On Lollipop and earlier, the URI is also attached as clip data with read and write
            // grant flags so the camera app may write to it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", cameraImageUri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The request code marks the result as an ordinary photo in onActivityResult.
            startActivityForResult(intent, REQ_CODE_AD_CAMERA);

        }
    }

    /**
     * Same capture as takePhoto, but the creative request code makes onActivityResult flag the
     * saved image as a creative.
     */
    private void takeCreativePhoto() {

        final File file = PhotoFiles.INSTANCE.getNewEmptyPhotoFile(this);

        if (file == null) {

            final Toast2 toast = new Toast2(BratatoApplication.appContext);
            toast.show(R.string.photo_upload_notification_error_file_not_created);

        } else {

            cameraImageUri = FileProvider.getUriForFile(this, "com.drarato", file);
            cameraImageFile = file;

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", cameraImageUri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(intent, REQ_CODE_CREATIVE_CAMERA);

        }
    }

    /**
     * Opens the gallery limited to the free slots; for example, maxImages 10 with 3 images already
     * added allows 7 more.
     */
    private void pickPhotos() {
        startActivityForResult(GalleryAlbumActivity.createIntent(this, maxImages - imageManager.getImages().size()), REQ_CODE_PICK_PHOTOS);
    }

    /**
     * Same as pickPhotos for creatives; for example, maxCreatives 5 with 5 added passes 0.
     */
    private void pickCreatives() {
        startActivityForResult(GalleryAlbumActivity.createIntent(this, maxCreatives - imageManager.getCreatives().size()), REQ_CODE_PICK_CREATIVES);
    }

    // Rebuilds the photo and creative galleries from the image manager's current images.
    private void refreshImages() {

        final List<AdImage> photos = imageManager.getImages();
        final List<AdImage> creatives = imageManager.getCreatives();
        final View photoPanel;
        final LinearLayout gallery;
        final TextView photoButton;
        // Job categories draw into the jobs panel, gallery and button, and other categories into
        // the regular ones; the camera placeholder is shown only while there are no photos.
        if (isJobCategory()) {
            photoPanel = jobsPhotoCamera;
            gallery = jobsPhotoGallery;
            photoButton = addJobsPhotoButton;
        } else {
            photoPanel = photoCamera;
            gallery = photoGallery;
            photoButton = addPhotoButton;
        }
        if (photos.size() > 0) {
            photoPanel.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
        } else {
            photoPanel.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.GONE);
        }

        // The gallery is rebuilt from scratch on every change, so old thumbnails are removed
        // before the current list is inflated again.
        if (gallery.getChildCount() > 0) {
            gallery.removeAllViews();
        }

        // The add button is disabled at the cap; for example, with 10 of maxImages 10 it turns
        // off, and with 9 it stays on.
        photoButton.setEnabled(photos.size() < this.maxImages);

        for (AdImage image : photos) {

            final View layout = getLayoutInflater().inflate(R.layout.post_ad_upload_image_layout, gallery, false);
            final ImageView imageView = layout.findViewById(R.id.post_ad_upload_image);
            final ImageView deleteImage = layout.findViewById(R.id.post_ad_delete_image);

            Glide.with(getContext()).load(image.getUri()).apply(new RequestOptions().centerCrop()).into(imageView);

            // Delete only removes the image from the manager; the redraw comes from the manager's
            // change stream subscribed in onCreate.
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    imageManager.remove(image);
                }
            });

            gallery.addView(layout);

        }

        // The creative gallery is visible only while it has creatives, and its add button is
        // disabled once maxCreatives is reached.
        ViewUtils.setVisible(creativeGallery, creatives.size() > 0);

        if (creativeGallery.getChildCount() > 0) {
            creativeGallery.removeAllViews();
        }

        if (creatives.size() > 0) {
            ViewUtils.setVisible(creativeGallery, true);
        }

        addCreativeButton.setEnabled(creatives.size() < maxCreatives);

        for (AdImage image : creatives) {

            final View layout = getLayoutInflater().inflate(R.layout.post_ad_upload_image_layout, creativeGallery, false);
            final ImageView imageView = layout.findViewById(R.id.post_ad_upload_image);
            final ImageView deleteImage = layout.findViewById(R.id.post_ad_delete_image);

            Glide.with(getContext()).load(image.getUri()).apply(new RequestOptions().centerCrop()).into(imageView);

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    imageManager.remove(image);
                }
            });

            creativeGallery.addView(layout);

        }
    }

    /**
     * The jobs photo button opens the logo picker under "add_logo", so onClick treats its picks as
     * ordinary photos, not creatives.
     */
    private void onAddLogoClick(final View view) {
        PhotoPickerDialog.newLogoInstance(false, true).show(getSupportFragmentManager(), "add_logo");
    }

    private void onSellClick(final View view) {
        selectAdType(AdType.FOR_SALE);
    }

    private void onRentClick(final View view) {
        selectAdType(AdType.FOR_RENT);
    }

    /**
     * Both the layout and its text field reopen the job dialog for the current category.
     */
    private void onJobCategoryLayoutClick(final View view) {
        showJobCategoryDialog(CategoryRepository.INSTANCE.getCategory(categoryId));
    }

    private void onJobCategoryFieldClick(final View view) {
        showJobCategoryDialog(CategoryRepository.INSTANCE.getCategory(categoryId));
    }

    /**
     * Each row's tag holds the Category2 set in showJobCategories; picking one fills the field,
     * records the id and moves to the location stage.
     */
    private void onJobCategoryItemClick(final Dialog dialog, final View view) {
        final Category2 category = (Category2) view.getTag();
        jobCategoryLayout.getEditText().setText(category.getName());
        setCategory(category.getId());
        dialog.dismiss();
    }

    private static void onDialogCloseClick(final Dialog dialog, final View view) {
        dialog.dismiss();
    }

    /**
     * Clearing the search lists every visible child again by passing null text.
     */
    private void onJobSearchCleared(final Category2 category, final View dialogContainer, final Dialog dialog, final View button) {
        showJobCategories(category, dialogContainer, dialog, null);
    }

    /**
     * Lists the visible children of the category, filtered by a case-insensitive substring when
     * text is given; for example, "dev" keeps "Developer". The container is emptied and refilled
     * on each call, so it runs once per text change.
     */
    private void showJobCategories(Category2 category, final View dialogContainer, final Dialog dialog, final Editable text) {
        final List<Category2> categories = new ArrayList<>();
        if (text != null) {

            for (Category2 c : category.getChildren()) {
                if (c.isHidden()) {
                    continue;
                }
                if (StringUtils.containsIgnoreCase(c.getName(), text.toString())) {
                    categories.add(c);
                }
            }

        } else {

            for (Category2 c : category.getChildren()) {
                if (c.isHidden()) {
                    continue;
                }
                categories.add(c);
            }

        }
        final LinearLayout container = dialogContainer.findViewById(R.id.dialog_browse_job_container);
        container.removeAllViews();
        for (final Category2 c : categories) {
            final BetterTextView textView =
                    (BetterTextView) getLayoutInflater().inflate(R.layout.list_item_browse_job_vertical, container, false);
            textView.setText(c.getName());
            textView.setTag(c);
            container.addView(textView);
            textView.setOnClickListener(v -> onJobCategoryItemClick(dialog, v));
        }
    }

    /**
     * Opens a full-screen dialog of job categories; a sub-category is replaced by its parent so
     * its siblings are listed.
     */
    private void showJobCategoryDialog(Category2 category) {
        if (category.isSubCategory()) {
            category = category.getParent();
        }
        final Category2 listedCategory = category;

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_browse_more_job_vertical, null, false);

        final Dialog dialog = new Dialog(PostEditAdActivity.this, android.R.style.Theme_Light_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        showJobCategories(listedCategory, dialogView, dialog, null);

        dialogView.findViewById(R.id.dialog_browse_more_close).setOnClickListener(v -> onDialogCloseClick(dialog, v));

        final ClearableEditText clearableEditText = dialogView.findViewById(R.id.search_l2_jobs);
        clearableEditText.setOnClearClickListener(v -> onJobSearchCleared(listedCategory, dialogView, dialog, v));
        // Only afterTextChanged reacts, refiltering the list with the full current text.
        clearableEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
            @Override
            public void afterTextChanged(final Editable s) {
                showJobCategories(listedCategory, dialogView, dialog, s);
            }
        });

        dialog.show();
    }

    /**
     * Checks the chosen category id, not the server's jobs flag in isJobsForm; the two can differ.
     */
    private boolean isJobCategory() {
        return CategoryChecks.isJobs(categoryId);
    }

    /**
     * Collects errors in screen order: photos, creatives, each form field in turn, then phone
     * numbers. The first one collected is scrolled to, since pollFirst takes the head of the
     * deque. On any error the loading state is reset so the user can try again; with none the ad
     * is submitted.
     */
    private void validateAndSubmit() {
        final ArrayDeque<ValidationError> errors = new ArrayDeque<>();

        // The jobs or regular photo error is shown to match the panel that isJobCategory selects;
        // both are hidden when images are present or not required.
        if (requireImages && !imageManager.hasImages()) {
            if (isJobCategory()) {
                jobsPhotoError.setVisibility(View.VISIBLE);
                errors.add(new ValidationError(jobsPhotoGallery, getString(R.string.error_no_photo)));
            } else {
                photoError.setVisibility(View.VISIBLE);
                errors.add(new ValidationError(photoGallery, getString(R.string.error_no_photo)));
            }
        } else {
            ViewUtils.setVisibility(View.GONE, photoError, jobsPhotoError);
        }

        if (requireCreatives && !imageManager.hasCreatives()) {
            ViewUtils.setVisible(creativeError, true);
            errors.add(new ValidationError(creativeGallery, getString(R.string.error_no_photo)));
        } else {
            ViewUtils.setVisible(creativeError, false);
        }

        for (FormValidator validator : formFields) {
            validator.validate(errors);
        }

        phoneNumbersLayout.validatePhoneNumbers(errors);

        if (!errors.isEmpty()) {
            final ValidationError error = errors.pollFirst();
            ViewUtils.scrollTo(scrollView, error.getView(), getResources().getDimensionPixelSize(R.dimen.gap_12));

            final Toast2 toast = new Toast2(getActivity());
            toast.show(R.string.default_notification_incorrect_information);

            postButton.setLoading(false);

        } else {
            submitAd();
        }
    }

    /**
     * Builds the request Ad from the current screen state; it returns null when no category is
     * chosen, which getChangedAd treats as nothing to send.
     */
    private Ad buildAd() {
        if (categoryId == null) {
            return null;
        }

        final Ad ad = new Ad();
        ad.setType(adType);
        ad.setCategory(categoryId);

        final LocationItem.LocationNode location = locationView.getLocation();
        if (location != null) {
            ad.setLocation(location.getId());
        }

        // A field whose value throws or is null adds no property, so one broken field does not
        // stop the rest from being sent.
        if (formFields != null) {
            final List<Property> properties = new ArrayList<>();
            for (FormField field : formFields) {
                try {
                    final Property property = field.getValue();
                    if (property != null) {
                        properties.add(property);
                    }
                } catch (Exception ignored) {}
            }
            ad.setProperties(properties);
        }

        // A blank email is sent as null rather than an empty string.
        final String email = contactEmail.getText().toString().trim();
        ad.setContactCard(new ContactCard(phoneNumbersLayout.getPhoneNumbers(), !StringUtils.isEmpty(email) ? email : null));

        // Buy-now options are sent only when the form allowed buy-now, and the discount choice
        // only when the user opted in.
        if (buyNowEligible) {
            final Ad.BuyNowOptions buyNowOptions = new Ad.BuyNowOptions(buyNowOptIn.isChecked());
            if (buyNowOptIn.isChecked()) {
                buyNowOptions.setDiscounted(discountYes.isChecked());
            }
            ad.setBuyNowOptions(buyNowOptions);
        }

        // The features list is set only when non-empty, so an ad without no-expiration carries no
        // features at all.
        final List<String> features = new ArrayList<>();
        if (noExpirationAvailable) {
            if (noExpirationCheck.isChecked()) {
                features.add("no_expiration");
            }
        }
        if (features.size() > 0) {
            ad.setFeatures(features);
        }

        if (hasSubShops) {
            ad.setSubShop(subShopView.getSelectedKey());
        }

        return ad;
    }

    /**
     * Copies the image lists into new lists so that later additions or removals in the manager
     * show up as differences in getChangedAd.
     */
    private void saveInitialState() {
        initialAd = buildAd();
        initialImages = new ArrayList<>();
        initialCreatives = new ArrayList<>();
        initialImages.addAll(imageManager.getImages());
        initialCreatives.addAll(imageManager.getCreatives());
    }

    /**
     * Starts a new ad with no preselected category.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, PostEditAdActivity.class);
    }

    /**
     * The "category_id" extra is read in onCreate to preselect a category.
     */
    public static Intent createIntentForCategory(final Context context, final int categoryId) {
        final Intent intent = new Intent(context, PostEditAdActivity.class);
        intent.putExtra("category_id", categoryId);
        return intent;
    }

    /**
     * The "ad_Type" extra, with this exact capitalisation, is read in onCreate and passed to
     * AdType.getAdType.
     */
    public static Intent createIntentForCategoryAndType(final Context context, final int categoryId, final String adType) {
        final Intent intent = new Intent(context, PostEditAdActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("ad_Type", adType);
        return intent;
    }

    /**
     * The "ad_id" extra switches the screen into edit mode.
     */
    public static Intent createEditIntent(final Context context, final String adId) {
        final Intent intent = new Intent(context, PostEditAdActivity.class);
        intent.putExtra("ad_id", adId);
        return intent;
    }

    /**
     * Returns null when no category is set or when the Ad, the photos and the creatives all equal
     * the snapshot; otherwise it returns the freshly built Ad.
     */
    private Ad getChangedAd() {
        final Ad ad = buildAd();
        if (ad == null || (ad.equals(initialAd) && imageManager.getImages().equals(initialImages) && imageManager.getCreatives().equals(initialCreatives))) {
            return null;
        }
        return ad;
    }

    private String getScreenName() {
        return isEdit ? "AdEdit" : "AdPost";
    }

    /**
     * The minimum-price tooltip only applies when buy-now is opted in with a discount and the form
     * has a minimum price above 0.
     */
    private boolean shouldShowFinalPriceTooltip() {
        return hasBuyNowMinPrice && buyNowOptIn.isChecked() && discountYes.isChecked();
    }

    /**
     * Results other than RESULT_OK are ignored. Camera results are registered with the media
     * scanner and added as images, with the creative code marking them as creatives. Gallery
     * results arrive as an "imagesPath" string list.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_AD_CAMERA:

                if (cameraImageUri == null) {

                    final Toast2 toast = new Toast2(BratatoApplication.appContext);
                    toast.show(R.string.photo_upload_notification_error_file_not_created);

                    return;
                }

                scanCameraImage();
                final AdImage adImageCamera = new AdImage(cameraImageUri.toString());

                imageManager.add(adImageCamera);
                break;
            case REQ_CODE_CREATIVE_CAMERA:
                if (cameraImageUri == null) {

                    final Toast2 toast = new Toast2(BratatoApplication.appContext);
                    toast.show(R.string.photo_upload_notification_error_file_not_created);

                    return;
                }

                scanCameraImage();
                final AdImage adImageCreativeCamera = new AdImage(cameraImageUri.toString()).setCreativeImage();

                imageManager.add(adImageCreativeCamera);
                break;
            case REQ_CODE_PICK_PHOTOS:
                final List<String> list = data.getStringArrayListExtra("imagesPath");
                for (final String imagePath : list) {
                    final AdImage adImage = new AdImage(imagePath);
                    imageManager.add(adImage);
                }
                break;
            case REQ_CODE_PICK_CREATIVES:
                final List<String> listCreatives = data.getStringArrayListExtra("imagesPath");
                for (final String imagePath : listCreatives) {
                    final AdImage adImage = new AdImage(imagePath).setCreativeImage();
                    imageManager.add(adImage);
                }
                break;
            // The location picker returns its filter as JSON under "extras"; the new location is
            // shown, tracked and emitted on locationSelected, which reloads the form.
            case REQ_CODE_LOCATION_CHANGED:
                final LocationFilter locationExtras = JsonMapper.fromJson(data.getStringExtra("extras"), LocationFilter.class);
                locationView.setLocation(locationExtras.getLocation());
                EventTracker.trackEvent(getScreenName(), "L2Location", "l2_location_id",
                        Integer.valueOf(locationView.getLocation().getId()).toString());
                locationSelected.onNext(new Object());
                break;
            // A number verified on the phone screen is added to the list and handed to tracking.
            case REQ_CODE_PHONE_ADDED:
                final String phoneNumber = data.getStringExtra("phone_number");
                TrackingEvents.setPhoneNumber(phoneNumber);
                phoneNumbersLayout.addPhoneNumber(phoneNumber);
                break;
        }
    }

    /**
     * Broadcasts a media-scanner request for the captured file so that the photo appears in the
     * device gallery.
     */
    private void scanCameraImage() {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(cameraImageFile));
        sendBroadcast(intent);
    }

    /**
     * With unsaved changes, a confirm dialog is shown and only its positive button closes the
     * screen; without changes, back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (getChangedAd() != null) {

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.post_edit_ad_close_title))
                    .setMessage(getString(R.string.post_edit_ad_close_text))
                    .setPositiveButton(getString(R.string.post_edit_ad_close_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    PostEditAdActivity.this.finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.post_edit_ad_close_no), null)
                    .create();

            // The dialog's buttons are coloured in an OnShowListener because AlertDialog buttons
            // are only available once the dialog is shown; the positive button turns blue only for
            // job categories.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (CategoryChecks.CategoryType.JOBS == CategoryChecks.getCategoryType(categoryId)) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.primary_blue));
                    }
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.primary_grey));
                }
            });

            dialog.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. Read permission resumes with pickPhotos; write
        // permission resumes with takePhoto; each takes the creative path as onClick does.
        if (requestCode == REQ_CODE_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionForCreative && isJobCategory()) {
                    pickCreatives();
                } else {
                    pickPhotos();
                }
            }
        } else if (requestCode == REQ_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionForCreative) {
                    takeCreativePhoto();
                } else {
                    takePhoto();
                }
            }
        }
    }

    /**
     * The rejection info action is added only when adRejection is set; the edit load calls
     * invalidateOptionsMenu so this runs again after the rejection arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (adRejection != null) {
            new MenuInflater(this).inflate(R.menu.menu_activity_edit_ad_rejection, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the info action is handled here and opens the rejection dialog; every other item goes
     * to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() != R.id.action_info) {
            return super.onOptionsItemSelected(item);
        }
        RejectionDialog.newInstance(adRejection).show(getSupportFragmentManager(), "RejectionDialogFragment");
        return true;
    }

    /**
     * Prefills the contact panel from the session: the login email, or hidden email rows when
     * there is none, and the profile name.
     */
    private void fillContactDetails() {
        final SessionManager sessionManager = SessionManager.INSTANCE;
        final Login login = sessionManager.getLogin();
        if (sessionManager.hasEmail()) {
            contactEmail.setText(login.getEmail());
        } else {
            ViewUtils.setVisibility(View.GONE, contactEmail, contactEmailLabel);
        }
        final Profile profile = sessionManager.getProfile();
        contactName.setText(profile.getName());
    }

    /**
     * Sends the ad only when it differs from the snapshot; otherwise a no-changes toast is shown
     * and the button leaves its loading state.
     */
    private void submitAd() {
        final Ad changedAd = getChangedAd();
        if (changedAd == null) {
            final Toast2 toast = new Toast2(getActivity());
            toast.show(R.string.post_edit_ad_notification_no_changes);
            postButton.setLoading(false);

        } else {
            final Toast2 toast = new Toast2(BratatoApplication.appContext, ToastColor.BLUE);
            toast.show(R.string.post_edit_ad_notification_sending);
            // Once every image is uploaded, each one becomes an API image with its id. Its size is
            // copied only when both width and height are non-zero, and it is sorted into the
            // creatives or the ad photos.
            imageManager.uploadAll().subscribe(new Consumer<List<AdImage>>() {
                @Override
                public void accept(final List<AdImage> value) {
                    final ArrayList<Ad.Image> postAdImages = new ArrayList<>();
                    final ArrayList<Ad.Image> creativeImages = new ArrayList<>();
                    PostAd postAd;
                    for (final AdImage image : value) {
                        final Ad.Image apiImage = new Ad.Image();
                        apiImage.setId(image.getId());
                        if (image.getWidth() != 0 && image.getHeight() != 0) {
                            apiImage.setHeight(image.getHeight());
                            apiImage.setWidth(image.getWidth());
                        }
                        if (image.isCreativeImage()) {
                            creativeImages.add(apiImage);
                        } else {
                            postAdImages.add(apiImage);
                        }
                    }
                    // Photos and creatives are attached only when the form supports them and at
                    // least one was uploaded.
                    if (hasImages) {
                        if (!postAdImages.isEmpty()) {
                            changedAd.setImages(postAdImages);
                        }
                    }
                    if (hasCreatives) {
                        if (!creativeImages.isEmpty()) {
                            changedAd.setCreatives(creativeImages);
                        }
                    }

                    // The PostAd carries a TRUE bypass flag when the phone layout bypasses
                    // verification.
                    if (phoneNumbersLayout.isBypassingVerification()) {
                        postAd = new PostAd(changedAd, Boolean.TRUE);
                    } else {
                        postAd = new PostAd(changedAd);
                    }
                    // Edits go to editAd with the ad id and the form version, and new ads to
                    // postAd with the version; both report the ad's category and location to
                    // analytics on success.
                    if (isEdit) {
                        SessionManager.INSTANCE
                                .editAd(postAd, adId, formVersion)
                                .subscribe(new Consumer<se.bratato.api.models.response.PostAd>() {
                                    @Override
                                    public void accept(final se.bratato.api.models.response.PostAd value) {
                                        final String categoryName = CategoryRepository.INSTANCE.getTrackingName(value.getAd().getCategory().getId());
                                        final AnalyticsParam categoryNameParam = AnalyticsParam.categoryName(categoryName);
                                        final AnalyticsParam categoryIdParam = AnalyticsParam.categoryId(value.getAd().getCategory().getId());
                                        final AnalyticsParam locationIdParam = AnalyticsParam.locationId(value.getAd().getLocation().getId());
                                        Analytics.trackEvent(getScreenName(), "Post", categoryName, categoryNameParam, categoryIdParam, locationIdParam);
                                        new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_EDIT_SUCCESSFUL_POST);
                                    }
                                }, new ErrorHandler() {
                                    @Override
                                    protected void onCode(final int code) {
                                        // The screen is already closed, so the failure is shown as a toast.
                                        super.onCode(code);
                                    }
                                });
                    } else {
                        SessionManager.INSTANCE
                                .postAd(postAd, formVersion)
                                .subscribe(new Consumer<se.bratato.api.models.response.PostAd>() {
                                    @Override
                                    public void accept(final se.bratato.api.models.response.PostAd value) {
                                        final String categoryName = CategoryRepository.INSTANCE.getTrackingName(value.getAd().getCategory().getId());
                                        final AnalyticsParam categoryNameParam = AnalyticsParam.categoryName(categoryName);
                                        final AnalyticsParam categoryIdParam = AnalyticsParam.categoryId(value.getAd().getCategory().getId());
                                        final AnalyticsParam locationIdParam = AnalyticsParam.locationId(value.getAd().getLocation().getId());
                                        Analytics.trackEvent(getScreenName(), "Post", categoryName, categoryNameParam, categoryIdParam, locationIdParam);
                                        new AnalyticsClient(BratatoApplication.appContext)
                                                .logAdEvent(AnalyticsClient.AnalyticsEvent.AD_POST_UNIQUE_SELLER_SUCCESSFUL_POST, value.getAd());
                                        new AnalyticsClient(BratatoApplication.appContext)
                                                .logAdEvent(AnalyticsClient.AnalyticsEvent.AD_POST_SUCCESSFUL_POST, value.getAd());
                                        new BuyerTracker(BratatoApplication.appContext).trackConversion(R.string.adwords_ad_post_post_successful);
                                        TrackingEvents.trackEvent(TrackingEvents.EventType.AD_POSTED, value.getAd().getCategory().getId(), value.getAd().getLocation().getId(), value.getAd());
                                        EventTracker.trackEvent(getScreenName(), "PostAdSuccess", "L2CategoryID", value.getAd().getCategory().getId().toString());
                                    }
                                }, new ErrorHandler() {
                                    @Override
                                    protected void onCode(final int code) {
                                        // The screen is already closed, so the failure is shown as a toast.
                                        super.onCode(code);
                                    }
                                });
                    }
                }
            }, new ErrorHandler());
            // The screen closes right after the upload starts. The post or edit request finishes
            // in the background, so its error handlers can only show a toast.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A location change made elsewhere recreates the screen, just like a category change.
     */
    @Override
    protected void onLocationsChanged(final LocationItem.LocationNode location, final List<LocationItem.Entry> breadCrumbs) {
        super.onLocationsChanged(location, breadCrumbs);
        recreate();
    }

    // Unchecks and hides the no-expiration option while a field holds a value it is disabled for.
    FormField.Listener noExpirationListener = new FormField.Listener() {

        @Override
        public void onValueSelected(final Map<String, String> data) {

            // The listener payload carries the field key and the selected value key under these
            // two map keys.
            final String key = data.get("FieldPropertyKey");
            final String value = data.get("SelectedValueKey");

            if (noExpirationAvailable) {
                if (noExpirationAttributes != null && noExpirationAttributes.size() > 0) {
                    for (AdForm.DisabledFor disabledFor : noExpirationAttributes) {
                        // If the selected value is in the disabled list for this field, the option
                        // is unticked, its panel hidden and the key recorded, and nothing further
                        // is checked.
                        if (disabledFor.getFieldKey().equals(key)) {
                            for (String disabledValue : disabledFor.getValues()) {
                                if (disabledValue.equals(value)) {
                                    noExpirationCheck.setChecked(false);
                                    ViewUtils.setVisible(noExpirationPanel, false);
                                    disabledNoExpirationFields.put(key, Boolean.TRUE);
                                    return;
                                }
                            }
                            // Otherwise the key is cleared and the option is hidden if any other
                            // recorded field still disables it. For example, with {a: TRUE}, field
                            // b moving to an allowed value leaves it hidden. The tick is restored
                            // only to the edited ad's noExpiration, so a new ad comes back
                            // unticked.
                            disabledNoExpirationFields.remove(key);
                            boolean uncheck = false;
                            for (Boolean disabled : disabledNoExpirationFields.values()) {
                                if (!uncheck && !disabled) {
                                    continue;
                                }
                                uncheck = true;
                            }
                            noExpirationCheck.setChecked(!uncheck && noExpiration);
                            ViewUtils.setVisible(noExpirationPanel, !uncheck);
                        }
                    }
                }
            }

        }
    };

    /**
     * Builds every listener and consumer, then starts the edit or new-ad path and applies any
     * category and ad type extras. categoryType is set before super.onCreate because getTheme
     * reads it when the theme is applied.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        categoryType = CategoryChecks.CategoryType.DEFAULT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit_ad);

        EventTracker.setUserProperty(getScreenName(), "Account ID", SessionManager.INSTANCE.getAccountId());

        final Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("ad_id")) {
            setTitle(getString(R.string.post_ad_title));
            // A new ad gets a random id seeded from elapsedRealtime, only to key its
            // AdImageManager instance.
            adId = String.valueOf(new Random(SystemClock.elapsedRealtime()).nextInt());
        } else {
            setTitle(getString(R.string.edit_ad_title));
            adId = extras.getString("ad_id");
            isEdit = true;
        }

        com.bugsnag.android.Bugsnag.setContext(getScreenName());

        imageManager = AdImageManager.getInstance(adId, true);
        // Every change in the image manager redraws both galleries, until the screen is destroyed.
        bindToLifecycle(ObserveSession.Event.DESTROY, imageManager.changes()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(final Object value) {
                refreshImages();
            }
        }, new ErrorHandler());

        progressView = findViewById(R.id.post_edit_progress);
        progressText = findViewById(R.id.post_edit_progress_text);
        scrollView = findViewById(R.id.post_edit_scrollview);

        categoryStack = findViewById(R.id.post_edit_slidingstack);
        jobCategoryLayout = findViewById(R.id.post_edit_job_category_layout);

        locationView = ((LocationViewFieldView) findViewById(R.id.post_edit_location)).getView();
        final TextView locationTitle = findViewById(R.id.post_edit_location_title);
        final LinearLayout locationPanel = findViewById(R.id.post_edit_location_panel);
        final View priceInfo = findViewById(R.id.post_edit_price_info);
        final TextView priceInfoText = findViewById(R.id.post_edit_ad_price_info_text);
        final TextView photosTitle = findViewById(R.id.post_edit_photos_title);
        final TextView jobsPhotosTitle = findViewById(R.id.post_edit_photos_title_jobs);
        final View photosPanel = findViewById(R.id.post_edit_photos_panel);
        final View jobsPhotosPanel = findViewById(R.id.post_edit_photos_panel_jobs);
        final View creativePanel = findViewById(R.id.post_edit_creative_panel);
        jobsPhotosPanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_panel_shadowless));
        final View formTitle = findViewById(R.id.post_edit_form_title);
        final LinearLayout formPanel = findViewById(R.id.post_edit_form_panel);
        final LinearLayout buyNowPanel = findViewById(R.id.post_edit_ad_buy_now_panel);
        final FrameLayout buyNowDynamicView = buyNowPanel.findViewById(R.id.buy_now_panel_dynamic_view);

        noExpirationPanel = findViewById(R.id.post_edit_ad_no_expiration_panel);

        final View userDetailsTitle = findViewById(R.id.post_edit_user_details_title);
        final View subShopPanel = findViewById(R.id.post_edit_ad_sub_shop_panel);
        final View subShopTitle = findViewById(R.id.post_edit_ad_sub_shop_panel_title);

        postButton = findViewById(R.id.post_edit_post);
        postButton.addExtraViews(findViewById(R.id.post_edit_touch_linearlayout));

        termsCheckbox = findViewById(R.id.post_edit_terms_checkbox);
        termsText = findViewById(R.id.post_edit_terms);

        formProgress = findViewById(R.id.post_edit_form_progress);

        final View spacerView = findViewById(R.id.post_edit_spacer);

        final ViewGroup contactPanel = (LinearLayout) findViewById(R.id.post_edit_contact_panel_layout);

        noEmailPhoneNotice = findViewById(R.id.post_edit_contact_panel_will_not_include_email_phone);
        offerDecisionContainer = findViewById(R.id.post_ad_offer_decision_container);
        buyNowOptIn = findViewById(R.id.post_edit_ad_buy_now_opt_in);
        setBuyNowOptInText(buyNowOptIn);
        // A CheckedTextView does not toggle itself on click, so the listener toggles it. It then
        // pushes the state into the price field, shows the discount choice only when opted in and
        // updates the tooltip.
        buyNowOptIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNowOptIn.toggle();
                if (buyNowField != null) {
                    buyNowField.setOptIn(buyNowOptIn.isChecked());
                }
                offerDecisionContainer.setVisibility(buyNowOptIn.isChecked() ? View.VISIBLE : View.GONE);
                ViewUtils.setVisible(finalPriceTooltip, shouldShowFinalPriceTooltip());
            }
        });

        final String TERMS_N_CONDITION = LocalizedText.get(R.string.post_edit_terms_n_condition_text);
        final String AGREE_TO_TERMS = LocalizedText.get(R.string.post_edit_agree_to_terms);

        // The terms phrase is found inside the agree sentence, and only that part becomes a link
        // to the terms page. LinkMovementMethod is needed for the span to receive taps.
        int tncStart = StringUtils.indexOf(AGREE_TO_TERMS, TERMS_N_CONDITION);
        final SpannableString agreeToTermsText = new SpannableString(AGREE_TO_TERMS);

        final LinkSpan termsNConditionsClicker = new LinkSpan(getContext());
        termsNConditionsClicker.setOnClickListener(view -> {
            startActivity(WebViewActivity.newIntentWithToolbar(PostEditAdActivity.this, null, KeyboardHelper.getTermsUrl(), true));
        });
        agreeToTermsText.setSpan(termsNConditionsClicker, tncStart, tncStart + TERMS_N_CONDITION.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
        termsCheckbox.setText(agreeToTermsText);
        // The checkbox stays hidden until requireTermsAcceptance shows it; ticking it toggles its
        // state and enables the post button to match.
        ViewUtils.setVisible(termsCheckbox, false);
        termsCheckbox.setOnClickListener(v -> {
            termsCheckbox.toggle();
            postButton.setEnabled(termsCheckbox.isChecked());
        });

        finalPriceTooltip = findViewById(R.id.post_ad_final_price_tooltip);

        discountRadioGroup = findViewById(R.id.post_ad_discount_radio_group);

        discountYes = discountRadioGroup.findViewById(R.id.post_ad_discount_radio_yes);

        discountNo = discountRadioGroup.findViewById(R.id.post_ad_discount_radio_no);
        // "No discount" is the default; the group listener only updates the price field and
        // tooltip once a buy-now field exists.
        discountNo.setChecked(true);
        discountRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (buyNowField != null) {
                    buyNowField.setDiscounted(discountYes.isChecked());
                    ViewUtils.setVisible(finalPriceTooltip, shouldShowFinalPriceTooltip());
                }
            }
        });

        contactEmail = findViewById(R.id.post_edit_contact_panel_email);
        contactEmailLabel = findViewById(R.id.post_edit_contact_panel_email_label);
        contactName = findViewById(R.id.post_edit_contact_panel_name);
        phoneNumbersLayout = findViewById(R.id.post_edit_contact_panel_phone_numbers);
        // The add-number view opens phone verification with the current category type and bypass
        // flag, and its result adds the number in onActivityResult.
        phoneNumbersLayout.setOnClickListenerForAddView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(VerifyPhoneNumberActivity.createIntent(PostEditAdActivity.this, categoryType, bypassVerification), REQ_CODE_PHONE_ADDED);
            }
        });

        // The three panels share one inner layout, so each view is looked up inside its own panel;
        // the creative panel's camera placeholder is always hidden.
        photoGallery = photosPanel.findViewById(R.id.post_ad_gallery_container);
        jobsPhotoGallery = jobsPhotosPanel.findViewById(R.id.post_ad_gallery_container);
        creativeGallery = creativePanel.findViewById(R.id.post_ad_gallery_container);
        photoError = photosPanel.findViewById(R.id.post_ad_photo_error);
        jobsPhotoError = jobsPhotosPanel.findViewById(R.id.post_ad_photo_error);
        creativeError = creativePanel.findViewById(R.id.post_ad_photo_error);
        ViewUtils.setVisible(creativePanel.findViewById(R.id.post_ad_photo_camera), false);

        // The two picker dialogs differ only by the creative flag and their tag; onClick reads the
        // "add_creative" tag to tell them apart.
        final View.OnClickListener cameraDialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PhotoPickerDialog.newInstance(false).show(getSupportFragmentManager(), "add_photo");
            }
        };

        final View.OnClickListener creativesDialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PhotoPickerDialog.newInstance(true).show(getSupportFragmentManager(), "add_creative");
            }
        };

        photoCamera = photosPanel.findViewById(R.id.post_ad_photo_camera);
        jobsPhotoCamera = jobsPhotosPanel.findViewById(R.id.post_ad_photo_camera);
        addPhotoButton = photosPanel.findViewById(R.id.post_ad_photo_add);
        addJobsPhotoButton = jobsPhotosPanel.findViewById(R.id.post_ad_photo_add);
        addCreativeButton = creativePanel.findViewById(R.id.post_ad_photo_add);
        photoCamera.setOnClickListener(cameraDialogClickListener);
        addPhotoButton.setOnClickListener(cameraDialogClickListener);
        addJobsPhotoButton.setOnClickListener(v -> onAddLogoClick(v));
        addCreativeButton.setOnClickListener(creativesDialogClickListener);

        adTypePanel = findViewById(R.id.post_edit_ad_type_property_panel);
        sellButton = adTypePanel.findViewById(R.id.post_edit_ad_property_sell);
        rentButton = adTypePanel.findViewById(R.id.post_edit_ad_property_rent);
        sellButton.setOnClickListener(v -> onSellClick(v));
        rentButton.setOnClickListener(v -> onRentClick(v));

        // Scroll offsets used when bringing the location title, the focus view or the price
        // tooltip into view.
        final int scrollOffset = getResources().getDimensionPixelSize(R.dimen.post_edit_ad_scroll_offset);
        final int priceScrollOffset = getResources().getDimensionPixelSize(R.dimen.post_edit_ad_price_info_scroll_offset);

        this.sectionConsumer = new Consumer<Section>() {
            @Override
            public void accept(final Section section) {

                switch (section) {
                    // Choosing a category hides every later panel, including the location panel
                    // and the form spinner.
                    case CATEGORY:
                        ViewUtils.setVisibility(View.GONE,
                                locationTitle,
                                locationPanel,
                                priceInfo,
                                photosTitle,
                                photosPanel,
                                formTitle,
                                formPanel,
                                buyNowPanel,
                                userDetailsTitle,
                                contactPanel,
                                postButton,
                                termsText,
                                spacerView,
                                formProgress,
                                noExpirationPanel,
                                subShopTitle,
                                subShopPanel,
                                jobsPhotosTitle,
                                jobsPhotosPanel,
                                creativePanel
                        );
                        break;

                    // The location stage hides the data panels, shows the location panel with a
                    // category-specific title and scrolls to it; categoryId must be non-null
                    // because of the intValue call.
                    case LOCATION:
                        Analytics.trackEvent(getScreenName(), "Category");
                        ViewUtils.setVisibility(View.GONE,
                                priceInfo,
                                photosTitle,
                                photosPanel,
                                formTitle,
                                formPanel,
                                buyNowPanel,
                                userDetailsTitle,
                                contactPanel,
                                postButton,
                                termsText,
                                noExpirationPanel,
                                subShopTitle,
                                subShopPanel,
                                jobsPhotosTitle,
                                jobsPhotosPanel,
                                creativePanel
                        );
                        ViewUtils.setVisibility(View.VISIBLE, locationTitle, locationPanel, spacerView);
                        formProgress.setVisibility(View.GONE);
                        locationTitle.setText(CategoryLabels.locationTitleFor(categoryId.intValue()));
                        ViewUtils.scrollTo(scrollView, locationTitle, scrollOffset);
                        break;
                    case DATA:

                        Analytics.trackEvent(getScreenName(), "Location");

                        final View focusView;
                        // For job categories the jobs photo panel replaces the regular one. Its
                        // title names creatives when the form has them, and it gets an optional
                        // suffix when images are not required.
                        if (isJobCategory()) {

                            ViewUtils.setVisibility(View.GONE, photosPanel, photosTitle, creativeError);
                            ViewUtils.setVisibility(View.VISIBLE, jobsPhotosTitle, jobsPhotosPanel, formPanel, contactPanel, userDetailsTitle, postButton, termsText);
                            focusView = formTitle;

                            if (hasCreatives) {
                                if (requireImages) {
                                    jobsPhotosTitle.setText(LocalizedText.get(R.string.post_edit_photos_creatives_title));
                                } else {
                                    jobsPhotosTitle.setText(LocalizedText.withSuffix(R.string.post_edit_photos_creatives_title, R.string.post_edit_ad_form_optional));
                                }
                            } else {
                                if (requireImages) {
                                    jobsPhotosTitle.setText(LocalizedText.get(R.string.post_edit_photos_title_job));
                                } else {
                                    jobsPhotosTitle.setText(LocalizedText.withSuffix(R.string.post_edit_photos_title_job, R.string.post_edit_ad_form_optional));
                                }
                            }
                            ViewUtils.setVisible(creativePanel, hasCreatives);

                        } else {
                            if (isJobsForm) {
                                photosTitle.setText(R.string.post_edit_photos_title_job);
                            }
                            // For other categories the photo panel appears only when the form
                            // allows images; its title shows the cap when images are required, for
                            // example with maxImages 10, and the focus goes to the photos title,
                            // or to the form title when images are not allowed.
                            if (hasImages) {
                                photosTitle.setText(requireImages ? String.format(getString(R.string.post_edit_photos_title_mandatory), Integer.valueOf(maxImages)) : getString(R.string.post_edit_photos_title));
                                photoError.setVisibility(View.GONE);
                                focusView = photosTitle;
                                photosTitle.requestFocus();
                                ViewUtils.setVisibility(View.VISIBLE, photosTitle, photosPanel, contactPanel, formPanel, userDetailsTitle, postButton, termsText);
                            } else {
                                focusView = formTitle;
                                focusView.requestFocus();
                                ViewUtils.setVisibility(View.VISIBLE, formPanel, contactPanel, userDetailsTitle, postButton, termsText);
                            }
                        }

                        noEmailPhoneNotice.setVisibility(isJobsForm ? View.VISIBLE : View.GONE);

                        // Forms with a dynamic title hide the static form title.
                        if (dynamicTitle) {
                            formTitle.setVisibility(View.GONE);
                        } else {
                            formTitle.setVisibility(View.VISIBLE);
                        }

                        // The view jumps to the location title first, then scrolls to the category
                        // tooltip when there is one, or else to the focus view, with the matching
                        // offset.
                        ViewUtils.jumpTo(scrollView, locationTitle, scrollOffset);
                        ViewUtils.scrollTo(scrollView, hasCategoryTooltip ? priceInfo : focusView, hasCategoryTooltip ? priceScrollOffset : scrollOffset);

                        ViewUtils.setVisibility(View.GONE, spacerView, formProgress);

                        if (termsAcceptanceRequired) {
                            requireTermsAcceptance();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Applies a loaded form: buy-now, no-expiration, the tooltip, subscription limits, the
        // field views, sub-shops and image settings, and then shows the DATA stage. A null form is
        // ignored.
        this.formConsumer = new Consumer<AdForm>() {

            @Override
            public void accept(final AdForm form) throws Exception {

                if (form == null) {
                    return;
                }

                // Buy-now is offered only when the form is buy-now and opt-in eligible; the opt-in
                // starts from the edited ad's state in edit mode, or from the form's default for a
                // new ad.
                if (form.isBuyNow() && form.getBuyNow().hasOptInEligible()) {

                    ViewUtils.setVisible(buyNowPanel, true);
                    buyNowEligible = true;

                    hasBuyNowMinPrice = form.getBuyNow().getMinPrice().intValue() > 0;

                    finalPriceTooltip.setText(
                            LocalizedText.format(R.string.post_ad_final_price_tooltip,
                            "currency",
                            form.getBuyNow().getCurrency(),
                            "min",
                            form.getBuyNow().getTranslatedMinPrice()));

                    buyNowOptIn.setChecked(isEdit ? buyNowOptedIn : form.getBuyNow().getOptIn().isCheckedByDefault());
                    discountNo.setChecked(true);
                    ViewUtils.setVisible(finalPriceTooltip, shouldShowFinalPriceTooltip());
                    if (buyNowOptIn.isChecked()) {
                        offerDecisionContainer.setVisibility(View.VISIBLE);
                    } else {
                        offerDecisionContainer.setVisibility(View.GONE);
                    }

                } else {
                    offerDecisionContainer.setVisibility(View.GONE);
                }

                // No-expiration is ticked only when editing an ad that already has it, and it
                // cannot be changed in edit mode.
                if (form.isNoExpiration()) {
                    ViewUtils.setVisible(noExpirationPanel, true);
                    noExpirationAvailable = true;

                    noExpirationCheck = findViewById(R.id.post_edit_ad_no_expiration_check);
                    noExpirationCheck.setChecked(isEdit && noExpiration);
                    noExpirationCheck.setEnabled(!isEdit);

                }

                if (form.hasCategoryTooltip()) {
                    hasCategoryTooltip = true;
                    priceInfoText.setText(form.getCategoryTooltip());
                    priceInfo.setVisibility(View.VISIBLE);
                } else {
                    hasCategoryTooltip = false;
                }

                // A subscription limit gives an in-limit yellow toast while count is below limit,
                // for example 3 of 5, and an over-limit toast with the support number otherwise,
                // for example 5 of 5.
                final AdForm.Subscription subscription = form.getSubscription();
                if (subscription != null && subscription.getLimit() != null) {
                    final String categoryName = CategoryRepository.INSTANCE.getCategory(categoryId).getName();
                    if (subscription.getCount().intValue() < subscription.getLimit().intValue()) {
                        final Toast2 toast = new Toast2(PostEditAdActivity.this, ToastColor.YELLOW);
                        final String message = LocalizedText.format(R.string.post_edit_ad_member_in_limit_message, "count", subscription.getCount().toString(), "limit", subscription
                                .getLimit().toString(), "category", categoryName);
                        toast.show(message);
                    } else {
                        final Toast2 toast = new Toast2(PostEditAdActivity.this);
                        final String message = LocalizedText.format(R.string.post_edit_ad_memeber_over_limit_message, "category", categoryName, "support_number", getString(R.string.support_phone));
                        toast.show(message);
                    }
                }

                // The form panel is emptied first, so loading a form again does not duplicate the
                // fields.
                dynamicTitle = form.hasDynamicTitle();
                formPanel.removeAllViews();

                // The field context is built from the ad id when editing, and from category,
                // location and ad type for a new ad.
                final FieldContext context;
                if (isEdit) {
                    context = new FieldContext(adId, categoryId.intValue());
                } else {
                    context = new FieldContext(categoryId.intValue(), locationView.getLocation().getId(), adType);
                }
                context.setProperties(form.getEnhancements().isProperties());
                context.setJobs(isJobCategory());
                formFields = FormFactory.createFields(form, getContext(), context);

                // Spacers are 1px wide and gap_16 tall and go between fields.
                final ViewGroup.LayoutParams gap = new ViewGroup.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.gap_16));
                for (final FormField field : formFields) {

                    final View view = field.getView();
                    // In a buy-now form the price field goes into the buy-now panel instead of the
                    // form panel. When editing an opted-in ad, the discount radios follow the
                    // field's discounted state.
                    if (form.isBuyNow() && form.getBuyNow().hasOptInEligible() && field.getKey().equals("price")) {
                        if (field instanceof BuyNowField) {
                            buyNowField = (BuyNowField) field;
                            if (isEdit) {
                                buyNowField.setOptIn(buyNowOptedIn);
                            } else {
                                buyNowField.setOptIn(form.getBuyNow().getOptIn().isCheckedByDefault());
                            }
                            if (isEdit && buyNowOptedIn) {
                                offerDecisionContainer.setVisibility(View.VISIBLE);
                                if (buyNowField.getView().isDiscounted()) {
                                    discountYes.setChecked(true);
                                    ViewUtils.setVisible(finalPriceTooltip, shouldShowFinalPriceTooltip());
                                } else {
                                    discountNo.setChecked(true);
                                    ViewUtils.setVisible(finalPriceTooltip, false);
                                }
                            }
                        }
                        buyNowDynamicView.removeAllViews();
                        buyNowDynamicView.addView(field.getView());
                        continue;
                    }

                    // The first field under a dynamic title gets the background colour and no
                    // spacer; every other field is preceded by a spacer.
                    if (formPanel.getChildCount() == 0 && dynamicTitle) {
                        view.setBackgroundColor(getResources().getColor(R.color.primary_background));
                    } else {
                        View panel = new View(getContext());
                        panel.setLayoutParams(gap);
                        formPanel.addView(panel);
                    }

                    // Non-extra fields get gap_16 side margins: fresh LinearLayout params when
                    // they have none, or updated margins when they already use margin params.
                    if (!(field instanceof ExtraField)) {
                        final ViewGroup.LayoutParams layout = view.getLayoutParams();
                        if (layout == null) {
                            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.gap_16),
                                                    0,
                                                    getResources().getDimensionPixelSize(R.dimen.gap_16),
                                                    0);
                            view.setLayoutParams(layoutParams);
                        } else if (layout instanceof ViewGroup.MarginLayoutParams) {
                            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout;
                            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.gap_16),
                                                    0,
                                                    getResources().getDimensionPixelSize(R.dimen.gap_16),
                                                    0);
                            view.setLayoutParams(layoutParams);
                            view.requestLayout();
                        }
                    }

                    formPanel.addView(view);

                    // Fields listed as disabling no-expiration get noExpirationListener so that
                    // their values can switch the option off.
                    if (noExpirationAvailable) {
                        if (form.hasNoExpirationDisabledForFields()) {
                            noExpirationAttributes = form.getNoExpirationAttributes();

                            for (AdForm.DisabledFor data : noExpirationAttributes) {
                                if (field.getKey().equals(data.getFieldKey())) {
                                    field.setListener(noExpirationListener);
                                }
                            }
                        }
                    }
                }

                // Sub-shop choice is required; in edit mode the ad's previous slug is selected,
                // and otherwise the first entry.
                subShopView = subShopPanel.findViewById(R.id.post_edit_ad_sub_shop_multi_view);
                subShopView.setRequiredSelection(true);
                if (form.hasSubShops()) {

                    ViewUtils.setVisibility(View.VISIBLE, subShopTitle, subShopPanel);

                    hasSubShops = true;
                    subShopView.clearItems();
                    for (AdForm.Item item : form.getSubShops()) {
                        subShopView.addItem(item.getKey(), item.getLabel());
                    }

                    if (isEdit && subShopSlug != null) {
                        subShopView.setSelectedFromKey(subShopSlug);
                    } else {
                        subShopView.setSelected(0);
                    }

                }
                hasImages = form.getEnhancements().hasImages();
                // Images are required only when the form asks for them and the ad is for rent or
                // for sale outside a jobs form; for example, a required jobs form for sale gives
                // false, and a null adType also gives false.
                requireImages = form.getEnhancements().requireImages() && (adType == AdType.FOR_SALE && !isJobsForm || adType == AdType.FOR_RENT);
                hasCreatives = form.getEnhancements().hasCreatives();
                requireCreatives = form.getEnhancements().requireCreatives();
                if (form.getEnhancements().isJobs()) {
                    addPhotoButton.setText(R.string.upload_upload_logo);
                } else {
                    addPhotoButton.setText(R.string.upload_photo_add);
                }
                addJobsPhotoButton.setText(R.string.upload_upload_logo);
                // Caps are copied only when the feature exists, so a form without images leaves
                // the previous maxImages value in place.
                if (hasImages) {
                    maxImages = form.getEnhancements().getMaxImages();
                }

                if (hasCreatives) {
                    addCreativeButton.setText(R.string.upload_upload_creative);
                    maxCreatives = form.getEnhancements().getMaxCreatives();
                }

                // DATA runs last because it reads hasImages, requireImages, hasCreatives,
                // dynamicTitle, hasCategoryTooltip and termsAcceptanceRequired set above.
                sectionConsumer.accept(Section.DATA);
            }
        };

        // After each location choice the data panels are hidden and the form is reloaded. With the
        // chooser enabled and both types supported, it waits for a sale or rent tap; with one type
        // it uses rent if only rent is supported, and sale otherwise.
        this.locationSelected.subscribe(new Consumer<Object>() {
            @Override
            public void accept(final Object value) {
                ViewUtils.setVisibility(View.GONE,
                        photosTitle,
                        photosPanel,
                        formTitle,
                        formPanel,
                        buyNowPanel,
                        userDetailsTitle,
                        contactPanel,
                        postButton,
                        termsText,
                        noExpirationPanel);

                final Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);
                if (showAdTypeChooser) {
                    final boolean showSale = category.supportsAdType(AdType.FOR_SALE);
                    final boolean showRent = category.supportsAdType(AdType.FOR_RENT);
                    if (showSale && showRent) {
                        selectAdType(null);
                        ViewUtils.setVisible(adTypePanel, true);
                    } else {
                        ViewUtils.setVisible(adTypePanel, false);
                        adType = showRent ? AdType.FOR_RENT : AdType.FOR_SALE;
                        loadPostAdForm();
                    }
                } else {
                    ViewUtils.setVisible(adTypePanel, false);
                    loadPostAdForm();
                }
            }
        });

        // Opens the location picker at the current location, or none, without the current-location
        // and all options, filtered by category type.
        this.changeLocationListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventTracker.trackEvent(getScreenName(), "ChangeLocation");
                final LocationFilter config
                        = new LocationFilter.Builder(
                                locationView.getLocation() == null
                                        ? null
                                        : Integer.valueOf(locationView.getLocation().getId()))
                        .setTitle(getString(R.string.location))
                        .hideCurrentLocation()
                        .hideAllOption()
                        .setCategoryType(categoryType)
                        .build();
                startActivityForResult(LocationActivity.createLocationIntent(getContext(), config), REQ_CODE_LOCATION_CHANGED);
            }
        };

        locationView.setOnClickListener(changeLocationListener);

        // armed makes the CATEGORY reset run once per run of intermediate selections; a final pick
        // or a job pick re-arms it.
        final SlidingStack.OnItemSelectedListener categoryRowListener = new SlidingStack.OnItemSelectedListener() {

            private boolean armed = true;

            @Override
            public void onItemSelected(final boolean isLast) {

                // A final pick sets the category, theme and location stage. adType comes from the
                // root category unless the parent is the property category, where the sale/rent
                // chooser decides.
                if (isLast) {

                    armed = true;

                    categoryId = categoryStack.getSelectedId();
                    final CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
                    final Category2 categorySelected = categoryRepository.getCategory(categoryId);
                    if (categorySelected == null ||
                            categorySelected.getParent() == null ||
                            categorySelected.getParent().getId().intValue() != getResources().getInteger(R.integer.category_id_property)) {
                        adType = categoryRepository.getAdType(categoryStack.getSelectedRootId());
                    }
                    categoryType = CategoryChecks.getCategoryType(categoryId);
                    applyCategoryTheme();
                    showLocationSection();
                } else {

                    // Choosing a jobs entry at an intermediate level locks the stack, swaps it for
                    // the job field and opens the job dialog for that category.
                    if (CategoryChecks.isJobs(categoryStack.getSelectedId())) {

                        jobCategorySelected = true;
                        categoryStack.lockSelection();
                        armed = true;

                        categoryId = categoryStack.getSelectedId();
                        final CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
                        adType = categoryRepository.getAdType(categoryStack.getSelectedRootId());
                        categoryType = CategoryChecks.getCategoryType(categoryId);
                        applyCategoryTheme();
                        ViewUtils.setVisible(categoryStack, false);
                        ViewUtils.setVisible(jobCategoryLayout, true);
                        showJobCategoryDialog(categoryRepository.getCategory(categoryId));

                    } else {
                        if (armed) {
                            try {
                                sectionConsumer.accept(Section.CATEGORY);
                            } catch (Exception e) {
                            }
                        }
                        armed = false;
                    }
                }

                // Selections are tracked by row level: level 1 as the ad type or "job", level 2 as
                // the L1 category and level 3 as the L2 category; an id of 0 is not tracked.
                final Integer selectedId = categoryStack.getSelectedId();
                final Integer rowLevel = categoryStack.getSelectedRowLevel();
                if (selectedId != 0) {
                    if (rowLevel == 1) {
                        final CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
                        if (CategoryChecks.isJobs(selectedId)) {
                            EventTracker.trackEvent(getScreenName(), "AdType", "ad_type", "job");
                        } else {
                            final AdType type = categoryRepository.getAdType(categoryStack.getSelectedRootId());
                            EventTracker.trackEvent(getScreenName(), "AdType", "ad_type", type.getKey());
                        }
                    } else if (rowLevel == 2) {
                        EventTracker.trackEvent(getScreenName(), "L1Category", "l1_category_id", selectedId.toString());
                    } else if (rowLevel == 3) {
                        EventTracker.trackEvent(getScreenName(), "L2Category", "l2_category_id", selectedId.toString());
                        EventTracker.trackEvent(getScreenName(), "L2Category", "L2CategoryID", categoryId.toString());
                    }
                }
            }
        };

        categoryStack.setOnItemSelectedListener(categoryRowListener);
        jobCategoryLayout.setOnClickListener(v -> onJobCategoryLayoutClick(v));
        jobCategoryLayout.getEditText().setOnClickListener(v -> onJobCategoryFieldClick(v));
        // Posting clears focus and hides the keyboard before validating; the loading state set
        // here is reset by validateAndSubmit or submitAd when nothing is sent.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Analytics.trackEvent(getScreenName(), "Post");

                SessionManager sessionManager = SessionManager.INSTANCE;

                if (sessionManager.isLoggedIn()) {
                    EventTracker.trackEvent(getScreenName(), "PostAd", "Account ID", sessionManager.getAccountId());
                } else {
                    EventTracker.trackEvent(getScreenName(), "PostAd");
                }
                EventTracker.trackEvent(getScreenName(), "PostAdSubmit");

                final View focusedView = getWindow().getCurrentFocus();

                if (focusedView != null) {
                    focusedView.clearFocus();
                }

                KeyboardHelper.hideKeyboard(getActivity());

                postButton.setLoading(true);
                validateAndSubmit();
            }
        });

        findViewById(R.id.post_edit_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PostEditAdActivity.this.showDialogFragment(Rules.create());
            }
        });

        fillContactDetails();

        final CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
        final Category2 rootCategory = categoryRepository.getRoot();

        // Edit mode loads the ad's form, keeps its Version header and prefills state before
        // formConsumer runs. categoryType is set before applyCategoryTheme, and a job category
        // shows its name in the job field instead of the stack.
        if (isEdit) {

            ApiWrapper
                    .getEditAdForm(adId)
                    .map(new Function<HttpResponse, EditAdForm>() {
                        @Override
                        public EditAdForm apply(final HttpResponse httpResponse) {
                            formVersion = httpResponse.getHeader("Version");
                            return httpResponse.getModel(EditAdForm.class);
                        }
                    })
                    .map(new Function<EditAdForm, AdForm>() {
                        @Override
                        public AdForm apply(final EditAdForm editAdForm) {

                            isJobsForm = editAdForm.getAdForm().getEnhancements().isJobs();
                            bypassVerification = editAdForm.getAdForm().hasBypassVerificationPermission();

                            final SimpleAd ad = editAdForm.getAd();

                            buyNowOptedIn = ad.hasBuyNowOptions() && ad.getBuyNowOptions().getOptIn();
                            noExpiration = editAdForm.getAd().isNoExpiration();
                            adType = ad.getType();
                            categoryId = ad.getCategory().getId();
                            categoryType = CategoryChecks.getCategoryType(categoryId);
                            applyCategoryTheme();

                            termsAcceptanceRequired = editAdForm.getAdForm().isTermsAcceptanceRequired();

                            if (CategoryChecks.isJobs(categoryId)) {
                                ViewUtils.setVisible(categoryStack, false);
                                ViewUtils.setVisible(jobCategoryLayout, true);
                                jobCategoryLayout.getEditText().setText(ad.getCategory().getName());
                                ViewUtils.setLayoutTransitions(false, true, jobCategoryLayout);
                            } else {
                                CategoryBrowser
                                        .from(rootCategory)
                                        .skipHidden()
                                        .withAdTypes()
                                        .select(ad.getType(), ad.getCategory().getId())
                                        .into(categoryStack);
                                ViewUtils.setLayoutTransitions(false, true, categoryStack);
                                ViewUtils.setClipChildren(categoryStack, false);
                            }

                            // Existing images and creatives are loaded into the manager, which
                            // triggers the gallery redraw.
                            if (ad.hasImages()) {
                                imageManager.setImages(ad.getImages());
                            }
                            if (ad.hasCreatives()) {
                                imageManager.setCreatives(ad.getCreatives());
                            }
                            contactName.setText(ad.getContactCard().getName());
                            contactEmail.setText(SessionManager.INSTANCE.getLogin().getEmail());

                            noEmailPhoneNotice.setVisibility(isJobsForm ? View.VISIBLE : View.GONE);

                            if (!ad.getContactCard().getPhoneNumbers().isEmpty()) {
                                showPhoneNumbers(ad.getContactCard().getPhoneNumbers());
                            }

                            final SimpleAd.Rejection rejection = ad.getRejection();
                            if (rejection != null && !rejection.getReasons().isEmpty()) {
                                adRejection = rejection;
                                invalidateOptionsMenu();
                            }

                            // A hidden category, or a deactivated location, returns null instead
                            // of the form; the deactivated case first runs the category listener
                            // as a final pick to show the location stage.
                            if (CategoryRepository.INSTANCE.getCategory(ad.getCategory().getId()).isHidden()) {
                                return null;
                            }

                            final LocationItem.LocationNode location = LocationRepository.INSTANCE.get(ad.getLocation());
                            if (location.isDeactivated()) {

                                categoryRowListener.onItemSelected(true);
                                return null;

                            } else {

                                locationView.setLocation(location);
                                ViewUtils.setVisibility(View.VISIBLE, locationTitle, locationPanel);
                                ViewUtils.setLayoutTransitions(false, true, locationPanel);
                                ViewUtils.setClipChildren(locationPanel, false);

                                subShopSlug = ad.hasSubShop() ? ad.getSubShop().getSlug() : null;

                                return editAdForm.getAdForm();

                            }

                        }
                    })
                    .doOnNext(formConsumer)
                    .subscribe(new Consumer<AdForm>() {
                        @Override
                        public void accept(final AdForm value) {
                            if (phoneNumbersLayout.getPhoneNumbers().isEmpty()) {
                                SessionManager.INSTANCE
                                        .getPhoneNumbers()
                                        .subscribe(new Consumer<List<PhoneNumber>>() {
                                            @Override
                                            public void accept(final List<PhoneNumber> value) {
                                                showPhoneNumbers(value);
                                                saveInitialState();
                                                showContent();
                                            }
                                        }, new ErrorHandler() {
                                            @Override
                                            protected void onCode(int code) {
                                                saveInitialState();
                                                showContent();
                                            }
                                        });
                            } else {
                                saveInitialState();
                                showContent();
                            }
                        }
                    }, new ErrorHandler() {
                        @Override
                        protected void onCode(final int code) {

                            // Every error finishes the edit screen after its message.
                            if (code == 503) {
                                String message = LocalizedText.format(R.string.default_notification_error_code, "code", String.valueOf(code));
                                final Toast2 toast = new Toast2(BratatoApplication.appContext);
                                toast.show(message);

                            } else if (code == 403) {
                                String message = LocalizedText.format(R.string.default_notification_error_forbidden_post, "market", LocalizedText.get(R.string.market));
                                final Toast2 toast = new Toast2(BratatoApplication.appContext);
                                toast.show(message);

                            } else if (code == 428) {
                                String message = LocalizedText.format(R.string.default_notification_error_no_sub_shop, "market", LocalizedText.get(R.string.market));
                                final Toast2 toast = new Toast2(BratatoApplication.appContext);
                                toast.show(message);

                            } else {
                                super.onCode(code);
                            }
                            finish();
                        }
                    });

        } else {
            // A new ad gets a plain category stack; the snapshot is taken with no category, so
            // getChangedAd returns null until a category is chosen.
            CategoryBrowser
                    .from(rootCategory)
                    .skipHidden()
                    .withAdTypes()
                    .into(categoryStack);
            saveInitialState();
            showContent();
        }

        // The spacer's minimum height is the screen height minus the location panel and title
        // heights, the scroll offset and the scroll view's top, so that the location title can be
        // scrolled to the top.
        spacerView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels -
                locationPanel.getHeight() -
                locationTitle.getHeight() -
                scrollOffset -
                ViewUtils.getGlobalRect(scrollView).top);

        // Without a category extra (default -1) the category stage starts. A job sub-category goes
        // straight to the job field and location. A job parent is selected in the stack and
        // handled as an intermediate pick, which opens the job dialog; any other category is
        // handled as a final pick.
        final int extraCategoryId = getIntent().getIntExtra("category_id", -1);

        if (extraCategoryId == -1) {
            try {
                sectionConsumer.accept(Section.CATEGORY);
            } catch (Exception e) {
            }
        } else {
            categoryId = extraCategoryId;
            if (CategoryChecks.isJobs(extraCategoryId)) {
                adType = AdType.FOR_SALE;
                final Category2 jobCategory = categoryRepository.getCategory(categoryId);
                if (jobCategory.isSubCategory()) {

                    categoryType = CategoryChecks.getCategoryType(categoryId);
                    applyCategoryTheme();

                    ViewUtils.setVisible(categoryStack, false);
                    ViewUtils.setVisible(jobCategoryLayout, true);
                    jobCategoryLayout.getEditText().setText(jobCategory.getName());

                    setCategory(extraCategoryId);
                } else {
                    try {
                        sectionConsumer.accept(Section.CATEGORY);
                    } catch (Exception e) {
                    }

                    categoryStack.selectRowById(extraCategoryId);
                    categoryRowListener.onItemSelected(false);
                }
            } else {
                categoryStack.selectRowById(extraCategoryId);
                categoryRowListener.onItemSelected(true);

            }
        }

        // A property child opened without an ad type turns on the sale/rent chooser; a given type
        // rebuilds the stack with that type and category selected.
        final String type = getIntent().getStringExtra("ad_Type");
        final Category2 category = CategoryRepository.INSTANCE.getCategory(categoryId);

        if (type == null && category != null && category.getParent() != null && category.getParent().getId().intValue() == getResources().getInteger(R.integer.category_id_property)) {
            adType = null;
            showAdTypeChooser = true;
        } else if (type != null) {
            adType = AdType.getAdType(type);
            CategoryBrowser
                    .from(rootCategory)
                    .skipHidden()
                    .withAdTypes()
                    .select(adType, categoryId)
                    .into(categoryStack);
        }
        ViewUtils.setLayoutTransitions(false, true, categoryStack);
        ViewUtils.setClipChildren(categoryStack, false);

    }

    /**
     * Each call layers the style for the current categoryType over the base theme, so theme
     * lookups after a category change pick up the new colours.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        theme.applyStyle(CategoryChecks.getThemeStyle(categoryType), true);
        return theme;
    }

    /**
     * Each resume reports the post or edit screen name to all three trackers.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getScreenName());
        EventTracker.trackScreen(getScreenName());
        TrackingEvents.trackScreen(getScreenName());
    }

    /**
     * Hides the loading views and reveals the form; both the new-ad path and the edit path end
     * here once their snapshot is saved.
     */
    private void showContent() {

        ViewUtils.setVisibility(View.GONE, progressView, progressText);

        scrollView.setVisibility(View.VISIBLE);

    }
}
