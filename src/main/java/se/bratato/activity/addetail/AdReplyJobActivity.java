/*
 * Lets a user answer a job ad by filling in name, phone, email and message and attaching up to
 * five files. The ad arrives as a bundle extra written by start() and is read back in onCreate,
 * which also wires every button and builds the validators. Files picked through the system chooser
 * are checked and uploaded at once in onActivityResult; the server ids are collected in
 * attachedFiles and rendered as removable rows. The send button runs validateInputs, posts a Reply
 * holding the form values and attachedFiles, then closes the screen without waiting for the
 * answer.
 */
package se.bratato.activity.addetail;

import util.DateFormats;
import util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import validation.ValidationError;

import validators.FormValidator;
import validators.PhoneNumberFormValidator;

import inputs.PhoneInputs;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsParam;
import tracking.EventTracker;

import category.CategoryRepository;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import text.StringUtils;

import toast.Toast2;
import toast.ToastColor;

import localization.LocalizedText;

import files.PickedFile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.activity.StaySafeActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.Reply;
import se.bratato.api.models.request.SendReply;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.UploadFile;
import se.bratato.json.JsonMapper;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.LoadingButton;

public class AdReplyJobActivity extends BaseActivity {
    /**
     * The lookup is an exact string match, so a file passes only if PickedFile.getExtension()
     * returns one of these spellings as written here.
     */
    private static final Set<String> allowedFileExtensions = new HashSet<>(
            Arrays.asList("pdf", "doc", "docx", "png", "jpeg", "jpg", "gif")
    );
    private LoadingButton sendButton;
    private TextView uploadFileButton;
    private ViewStub uploadedFileStub;
    private ScrollView scrollView;
    private View uploadingFileView;
    private ViewGroup container;
    private ViewGroup uploadedFilesContainer;
    /**
     * Holds the entries sent with the reply; the five-file cap is kept by hiding the upload
     * button, not by this set.
     */
    private final Set<Reply.File> attachedFiles = new HashSet<>();
    private List<FormValidator> validators;

    /**
     * Disables both buttons while an upload runs so a reply cannot be sent or a second pick
     * started mid-upload. When inProgress is false the upload button still stays hidden if five
     * files are attached: with size 5, false || true gives GONE.
     */
    private void setUploadInProgress(boolean inProgress) {
        sendButton.setEnabled(!inProgress);
        uploadFileButton.setEnabled(!inProgress);
        uploadingFileView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        uploadFileButton.setVisibility(inProgress || attachedFiles.size() == 5 ? View.GONE : View.VISIBLE);
    }

    /**
     * The ad is serialized under the "BUNDLE_NAME" key, the same key onCreate reads, so launching
     * this activity another way leaves onCreate without an ad.
     */
    public static void start(Activity activity, SimpleAd ad) {
        Intent intent = new Intent(activity, AdReplyJobActivity.class);
        intent.putExtra("BUNDLE_NAME", JsonMapper.toBundle(ad));
        activity.startActivity(intent);
    }

    /**
     * Every validator runs, even after one fails, and all push into one queue; only the first
     * error is acted on. Validators are added as name, phone, email, message, so with name and
     * message both invalid the view scrolls to the name field, offset by the gap_12 dimension, and
     * a single toast is shown.
     */
    private boolean validateInputs() {
        ArrayDeque<ValidationError> errorQueue = new ArrayDeque<>();
        for (FormValidator validator : validators) {
            validator.validate(errorQueue);
        }

        if(!errorQueue.isEmpty()) {
            ValidationError errorToBeScrolledTo = errorQueue.pollFirst();
            ViewUtils.scrollTo(scrollView, errorToBeScrolledTo.getView(), getResources().getDimensionPixelSize(R.dimen.gap_12));
            new Toast2(getActivityContext()).show(R.string.default_notification_incorrect_information);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2001 is the request code the upload button passes to startActivityForResult; a cancelled
        // pick or any other request is ignored.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            // A successful result with no content URI cannot be read, so it is reported as a
            // failed upload.
            if (data == null || data.getData() == null) {
                new Toast2(this).show(
                        R.string.ad_reply_job_notification_file_upload_failed
                );
                return;
            }
            // PickedFile.from loads the chosen URI; an error while loading reaches the Throwable
            // consumer below and shows the same failure toast.
            PickedFile.from(data.getData(), this).subscribe(new Consumer<PickedFile>() {
                @Override
                public void accept(final PickedFile picked) {
                    final Integer errorMessageResId;
                    // Checks run in order, and only the first failing one picks the message: a 12
                    // MB file with a disallowed extension reports the size error, not the format
                    // error.
                    if (picked.getExtension() == null || picked.getMimeType() == null || picked.getBytes() == null) {
                        errorMessageResId = R.string.ad_reply_job_notification_file_upload_failed;
                    } else if (picked.isLargerThan(10 * 1024 * 1024)) {
                        errorMessageResId = R.string.ad_reply_job_notification_file_too_large_error;
                    } else if (!allowedFileExtensions.contains(picked.getExtension())) {
                        errorMessageResId = R.string.ad_reply_job_notification_format_error;
                    } else {
                        errorMessageResId = null;
                    }
                    if (errorMessageResId != null) {
                        new Toast2(AdReplyJobActivity.this).show(
                                errorMessageResId
                        );
                        return;
                    }
                    // doFinally below turns the flag off after both success and error, so the
                    // buttons are re-enabled either way.
                    setUploadInProgress(true);
                    ApiWrapper.uploadFile(picked.getBytes(), picked.getName(), picked.getMimeType())
                            .doFinally(new Action() {
                                @Override
                                public void run() {
                                    setUploadInProgress(false);
                                }
                            }).subscribe(new Consumer<UploadFile>() {
                        @Override
                        public void accept(UploadFile uploadFile) {
                            Analytics.trackEvent("AdReplyJob", "CVUpload");
                            EventTracker.trackEvent("AdReplyJob", "CVUpload", "File", picked.getName());

                            // The server id from the upload response is paired with the local file
                            // name; this exact instance is captured by the delete listener so it
                            // can be removed from attachedFiles later.
                            final Reply.File file = new Reply.File(uploadFile.getFile().getId(), picked.getName());
                            attachedFiles.add(file);
                            // The stub is inflated only on the first successful upload; a ViewStub
                            // can inflate only once, so the field keeps the result and later
                            // uploads reuse it.
                            if (uploadedFilesContainer == null) {
                                uploadedFilesContainer = (ViewGroup) uploadedFileStub.inflate();
                            }
                            // container is passed only for layout params (attachToRoot false); the
                            // row is then added to uploadedFilesContainer.
                            final View fileView = LayoutInflater.from(AdReplyJobActivity.this).inflate(
                                    R.layout.file_uploaded, container, false
                            );
                            ((TextView) fileView.findViewById(R.id.file_uploaded_title)).setText(picked.getName());
                            fileView.findViewById(R.id.file_uploaded_delete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removing a file drops it from both the set and the list, and
                                    // shows the upload button again because the count is now below
                                    // five.
                                    attachedFiles.remove(file);
                                    uploadedFilesContainer.removeView(fileView);
                                    uploadFileButton.setVisibility(View.VISIBLE);
                                    new Toast2(AdReplyJobActivity.this, ToastColor.YELLOW).show(
                                            R.string.ad_reply_job_notification_file_removed
                                    );
                                }
                            });
                            uploadedFilesContainer.addView(fileView);
                            new Toast2(AdReplyJobActivity.this, ToastColor.YELLOW).show(R.string.ad_reply_job_notification_file_uploaded);
                            // Hides the button at the fifth attachment; setUploadInProgress(false)
                            // from doFinally applies the same check.
                            if (attachedFiles.size() == 5) {
                                uploadFileButton.setVisibility(View.GONE);
                            }
                        }
                    }, new ErrorHandler() {
                        @Override
                        protected void onCode(int code) {
                            // Codes 0 and 426 go to the base ErrorHandler's handling; every other
                            // code shows the upload-failed toast.
                            if (code == 0 || code == 426) {
                                super.onCode(code);
                            } else {
                                new Toast2(AdReplyJobActivity.this)
                                        .show(AdReplyJobActivity.this.getString(R.string.ad_reply_job_notification_file_upload_failed));
                            }
                        }
                    });
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    new Toast2(AdReplyJobActivity.this).show(
                            R.string.ad_reply_job_notification_file_upload_failed
                    );
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.ad_reply_job_title);
        setContentView(R.layout.activity_ad_reply_job);
        scrollView = findViewById(R.id.ad_reply_job_scrollview);
        container = (LinearLayout) findViewById(R.id.ad_reply_job_container);
        // Reads the ad written by start(); the rest of onCreate and the click listeners use this
        // instance.
        final SimpleAd ad = JsonMapper.fromBundle(getIntent().getBundleExtra("BUNDLE_NAME"), SimpleAd.class);
        com.bugsnag.android.Bugsnag.setContext("AdReplyJob");

        // Show the expiry notice once the deadline has passed
        String deadline = ad.getJob().getDeadline();
        // A null or empty deadline skips the check. A past deadline only reveals a notice and does
        // not disable sending.
        if(!StringUtils.isEmpty(deadline)) {
            long deadLineInLong = DateFormats.parse("yyyy-MM-dd", deadline);
            if (deadLineInLong < DateFormats.now()) {
                findViewById(R.id.ad_reply_job_deadline_expire).setVisibility(View.VISIBLE);
            }
        }

        TextView adTitle = findViewById(R.id.ad_reply_job_title);
        ((BetterTextView) findViewById(R.id.ad_reply_job_ad_title)).setText(ad.getTitle());

        TextInputLayout nameInput = findViewById(R.id.ad_reply_job_name_input_layout);
        TextInputLayout phoneInput = findViewById(R.id.ad_reply_job_phone_input_layout);
        TextInputLayout emailInput = findViewById(R.id.ad_reply_job_email_input_layout);
        TextInputLayout messageInput = findViewById(R.id.ad_reply_job_message_input_layout);

        messageInput.setHint(getString(R.string.ad_reply_job_message_label));

        ((TextView) findViewById(R.id.ad_reply_job_attach_title)).setText(
                LocalizedText.format(
                        R.string.ad_reply_job_attach_title,
                        "cv", getString(R.string.ad_reply_job_cv),
                        "cover_letter", getString(R.string.ad_reply_job_cover_letter)
                )
        );

        // Assigned here, before any upload can call setUploadInProgress, which needs this field to
        // be set.
        sendButton = findViewById(R.id.ad_reply_job_send);

        findViewById(R.id.ad_reply_job_stay_safe_more_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The safety-tips screen is opened for this ad's category id.
                startActivity( StaySafeActivity.createIntentForCategory(AdReplyJobActivity.this, ad.getCategory().getId().intValue()));
            }
        });

        uploadFileButton = findViewById(R.id.ad_reply_job_upload_file);
        uploadFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("AdReplyJob", "CVUpload");
                EventTracker.trackEvent("AdReplyJob", "CVUpload", "Add Id", ad.getId());

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                            "image/*",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/msword",
                            "application/pdf"
                    });
                }

                // The request code must match the 2001 checked in onActivityResult, or the picked
                // file is ignored.
                startActivityForResult(intent, 2001);
            }
        });
        // The layout resource must be set before the first inflate() in the upload callback.
        uploadedFileStub = findViewById(R.id.ad_reply_uploaded_file_stub);
        uploadedFileStub.setLayoutResource(R.layout.file_uploaded_container);
        uploadingFileView = findViewById(R.id.ad_reply_job_uploading_file);

        ((TextView) findViewById(R.id.ad_reply_job_stay_safe_title)).setText(
                LocalizedText.format(R.string.stay_safe_title, "market", getString(R.string.market))
        );

        // Phone and email each become required when the other one is left empty
        validators = new ArrayList<>(4);
        PhoneInputs.InputRules nameValidatorProperties = PhoneInputs.forInput(nameInput);
        // Name must be 1 to 40 characters, and minTrimmedLength(1) rejects input made only of
        // whitespace.
        validators.add(new PhoneNumberFormValidator(nameInput, nameValidatorProperties.minLength(1), nameValidatorProperties.minTrimmedLength(1), nameValidatorProperties.maxLength(40)));
        PhoneInputs.InputRules phoneValidatorProperties = PhoneInputs.forInput(phoneInput);
        // Phone uses phoneNumber() for format; email below uses validEmail(), each paired through
        // eitherRequired with the other field.
        validators.add(new PhoneNumberFormValidator(phoneInput, phoneValidatorProperties.eitherRequired(emailInput), phoneValidatorProperties.phoneNumber()));
        PhoneInputs.InputRules emailValidatorProperties = PhoneInputs.forInput(emailInput);
        validators.add(new PhoneNumberFormValidator(emailInput, emailValidatorProperties.eitherRequired(phoneInput), emailValidatorProperties.validEmail()));
        PhoneInputs.InputRules messageValidatorProperties = PhoneInputs.forInput(messageInput);
        // Message must be 1 to 5000 characters and not only whitespace.
        validators.add(new PhoneNumberFormValidator(messageInput, messageValidatorProperties.minLength(1), messageValidatorProperties.minTrimmedLength(1), messageValidatorProperties.maxLength(5000)));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("AdReplyJob", "Send");
                EventTracker.trackEvent("AdReplyJob", "Send", "Add Id", ad.getId());
                // Nothing is sent when validation fails; validateInputs has already scrolled and
                // shown a toast.
                if(validateInputs()) {
                    // Email and phone go through StringUtils.normalize, while name and message
                    // below are only trimmed.
                    String email = StringUtils.normalize(emailInput.getEditText().getText().toString());
                    String phone = StringUtils.normalize(phoneInput.getEditText().getText().toString());

                    // attachedFiles is passed directly, so the reply carries the entries present
                    // at this click.
                    final Reply reply = new Reply(
                            nameInput.getEditText().getText().toString().trim(),
                            messageInput.getEditText().getText().toString().trim(),
                            email,
                            phone,
                            attachedFiles
                    );

                    SendReply send = new SendReply(reply);

                    final String adPosterName = ad.getContactCard().getName();
                    final String sendingMessage = LocalizedText.format(R.string.ad_reply_job_notification_sending, "poster_name", adPosterName);

                    // Toasts here use the application context because finish() runs right after
                    // the request starts, and the activity is gone before the result arrives.
                    new Toast2(BratatoApplication.appContext, ToastColor.BLUE).show(sendingMessage);
                    ApiWrapper.sendAdReply(ad.getId(), send)
                            .subscribe(new Action() {
                                @Override
                                public void run() {
                                    // On success the category id is mapped to its key, which tags
                                    // both trackers, alongside category and location ids for
                                    // Analytics.
                                    String categoryKey = CategoryRepository.INSTANCE.getCategoryKey(ad.getCategory().getId());
                                    Analytics.trackEvent("AdReplyJob", "Send", categoryKey, AnalyticsParam.forCategoryKey(categoryKey), AnalyticsParam.categoryId(ad.getCategory().getId()), AnalyticsParam.locationId(ad.getLocation().getId()));
                                    EventTracker.trackEvent("AdReplyJob", "Send", categoryKey, ad.getId());

                                    new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_REPLY_SUCCESSFUL_SEND);

                                    String successMessage = LocalizedText.format(R.string.ad_reply_job_notification_success, "poster_name", adPosterName);
                                    new Toast2(BratatoApplication.appContext, ToastColor.YELLOW).show(successMessage);
                                }
                            }, new ErrorHandler() {
                                @Override
                                protected void onCode(int code) {
                                    // As with uploads, codes 0 and 426 use the base handling;
                                    // other codes show an error naming the ad's poster.
                                    if (code == 0 || code == 426) {
                                        super.onCode(code);
                                    } else {
                                        String errorMessage = LocalizedText.format(R.string.ad_reply_job_notification_error, "poster_name", adPosterName);
                                        new Toast2(BratatoApplication.appContext).show(errorMessage);
                                    }
                                }
                            });
                    // Runs as soon as the request is subscribed, not after it completes; the
                    // outcome is reported only through the application-context toasts above.
                    finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen views are recorded on every resume, including returns from the file chooser and
        // the safety-tips screen.
        Analytics.trackScreen("AdReplyJob");
        EventTracker.trackScreen("AdReplyJob");
    }
}
