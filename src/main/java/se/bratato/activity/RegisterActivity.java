/*
 * Drives one screen that switches between three states: a list of login choices, an email sign-in
 * form and an email sign-up form. Each show method sets the mode, changes which views are visible
 * and rebuilds the validator list for that mode, so the mode field and the validators always
 * change together. The register button runs the current validators, then either creates an account
 * or logs in through the shared session manager. It finishes with a result code that tells the
 * caller which path succeeded. Intent extras set the texts shown in each state and whether the
 * screen opens straight on the sign-in form.
 */
package se.bratato.activity;

import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import validation.ValidationError;

import com.bugsnag.android.Bugsnag;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import validators.FormValidator;
import validators.PhoneNumberFormValidator;

import inputs.PhoneInputs;

import sociallogin.SocialLoginHelper;

import session.SessionManager;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import dialogs.TitledDialog;

import toast.ToastColor;
import toast.Toast2;

import localization.LocalizedText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import se.bratato.BratatoApplication;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.Account;
import se.bratato.api.models.request.CreateAccount;
import se.bratato.api.models.request.Login;
import se.bratato.api.models.request.Profile;
import se.bratato.api.models.response.SessionAccount;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.LoadingButton;

/**
 * Result codes: RESULT_FIRST_USER after a new email account, RESULT_OK after an email or social
 * sign-in, and RESULT_CANCELED when the close button is used.
 */
public class RegisterActivity extends BaseActivity {
    /**
     * LOGIN_OPTIONS shows the social and email buttons, while SIGN_IN and SIGN_UP show the email
     * forms. The states are entered from the options to sign-in through the email button, between
     * sign-in and sign-up through the toggle, and backwards through onBackPressed.
     */
    public enum RegisterMode {
        LOGIN_OPTIONS,
        SIGN_IN,
        SIGN_UP
    }

    /**
     * Starts as LOGIN_OPTIONS, but onCreate always calls showSignIn or showLoginOptions, which set
     * it again.
     */
    private RegisterMode mode = RegisterMode.LOGIN_OPTIONS;
    /**
     * True when the intent asked to open directly on the sign-in form. onBackPressed then leaves
     * sign-in through the default back handling instead of returning to the login options.
     */
    private Boolean signInView = false;
    private ScrollView scrollView;
    private LoadingButton emailSignUpButton;
    private TextView signUpMessage;
    private LoadingButton registerButton;
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout passwordConfirmLayout;
    private TextView nameLabel;
    private TextView emailLabel;
    private TextView passwordLabel;
    private TextView passwordConfirmLabel;
    private TextView signUpButton;
    private TextView agreementText;
    private TextView termsText;
    private TextView forgotPasswordText;
    private TextView haveAccountText;
    private BetterTextView welcomeText;
    private LoadingButton googleLoginButton;
    private LoadingButton facebookLoginButton;
    /**
     * This field and the next four are filled from intent extras in onCreate and are null when the
     * extra is missing. titleText and signUpTitleText replace the welcome text only when they are
     * non-empty.
     */
    private String optionText;
    private String titleText;
    private String signInTitle;
    private String signUpTitle;
    private String signUpTitleText;

    /**
     * Default entry: it opens on the login options and uses the localized sign-in string as both
     * the options message and the sign-in message, with the sign-up string as the sign-up message.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithActions(
                context, false,
                LocalizedText.get(R.string.sign_in),
                LocalizedText.get(R.string.register_sign_up));
    }

    /**
     * Passes optionAction twice, so the options state and the sign-in form show the same message.
     */
    public static Intent createIntentWithActions(
            Context context, boolean signIn, String optionAction, String signUpAction) {
        return createIntentWithOptionAction(context, signIn, optionAction, optionAction, signUpAction);
    }

    /**
     * Stores the flag and the three messages under the keys onCreate reads. No title extras are
     * set, so the welcome text keeps the text from the layout.
     */
    public static Intent createIntentWithOptionAction(
            Context context, boolean signIn, String optionAction, String signInAction, String signUpAction) {
        return new Intent(context, RegisterActivity.class)
                .putExtra("Extra_Sign_In_View", signIn)
                .putExtra("Extra_Option_Action", optionAction)
                .putExtra("Extra_Sign_In_Action", signInAction)
                .putExtra("Extra_Sign_Up_Action", signUpAction);
    }

    /**
     * Adds a title that goes into the welcome text at creation and on every switch to sign-in. No
     * sign-up title is set, so sign-up keeps whatever the welcome text showed last.
     */
    public static Intent createIntentWithTitle(
            Context context, boolean signIn, String titleText, String optionAction, String signInAction, String signUpAction) {
        return new Intent(context, RegisterActivity.class)
                .putExtra("Extra_Sign_In_View", signIn)
                .putExtra("ExtraTitleText", titleText)
                .putExtra("Extra_Option_Action", optionAction)
                .putExtra("Extra_Sign_In_Action", signInAction)
                .putExtra("Extra_Sign_Up_Action", signUpAction);
    }

    /**
     * Also sets a separate sign-up title, which showSignUp puts into the welcome text.
     */
    public static Intent createIntentWithTitles(
            Context context, boolean signIn, String titleText, String signUpTitleText, String optionAction, String signInAction, String signUpAction) {
        return new Intent(context, RegisterActivity.class)
                .putExtra("Extra_Sign_In_View", signIn)
                .putExtra("ExtraTitleText", titleText)
                .putExtra("ExtraSignUpTitleText", signUpTitleText)
                .putExtra("Extra_Option_Action", optionAction)
                .putExtra("Extra_Sign_In_Action", signInAction)
                .putExtra("Extra_Sign_Up_Action", signUpAction);
    }

    /**
     * Validators for the current mode. Every show method clears this list and calls
     * prepareValidators, and the register button runs the validators in the order they were added.
     */
    final List<FormValidator> validators = new ArrayList<>();

    /**
     * Adds nothing in LOGIN_OPTIONS, where no form is visible. Sign-in gets email (required and
     * validEmail rules) and password (5 to 20 characters, at least 5 after trimming). Sign-up adds
     * name (2 to 40, at least 2 after trimming) and a confirmation field with the password limits
     * plus a match against the password field. The method only appends, so callers must clear the
     * list first.
     */
    private void prepareValidators() {
        if (mode != RegisterMode.LOGIN_OPTIONS) {
            PhoneInputs.InputRules emailRules = PhoneInputs.forInput(emailLayout);
            validators.add(new PhoneNumberFormValidator(emailLayout, emailRules.required(), emailRules.validEmail()));
            PhoneInputs.InputRules passwordRules = PhoneInputs.forInput(passwordLayout);
            validators.add(new PhoneNumberFormValidator(passwordLayout, passwordRules.minLength(5), passwordRules.minTrimmedLength(5), passwordRules.maxLength(20)));

            // The add order puts the name and confirmation checks after email and password.
            if (mode == RegisterMode.SIGN_UP) {
                PhoneInputs.InputRules nameRules = PhoneInputs.forInput(nameLayout);
                validators.add(new PhoneNumberFormValidator(nameLayout, nameRules.minLength(2), nameRules.minTrimmedLength(2), nameRules.maxLength(40)));

                PhoneInputs.InputRules confirmRules = PhoneInputs.forInput(passwordConfirmLayout);
                validators.add(new PhoneNumberFormValidator(passwordConfirmLayout, confirmRules.minLength(5), confirmRules.minTrimmedLength(5), confirmRules.maxLength(20), confirmRules.matches(passwordLayout)));
            }
        }
    }

    /**
     * The email button on the options screen opens the sign-in form. Sign-up is reached from there
     * through the toggle.
     */
    private void onSignInClicked(View view) {
        showSignIn();
    }

    private void onSignUpClicked(View view) {
        onToggleClicked();
    }

    /**
     * Shows a dialog built with only a title. The tag identifies it in the fragment manager.
     */
    private void onForgotPasswordClicked(View view) {
        TitledDialog dialog = new TitledDialog.Builder()
                .setTitle(LocalizedText.get(R.string.forgot_password_title))
                .build();
        dialog.showDialog(getSupportFragmentManager(), "forgot_password");
    }

    /**
     * Cancels and closes the screen. Passing zero for both transitions removes the exit animation.
     */
    private void onCloseClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Empties all four inputs and their errors, hidden ones included, so no text or error carries
     * over when the form changes. It then returns the scroll view to the top.
     */
    private void clearFields() {
        nameLayout.getEditText().setText("");
        emailLayout.getEditText().setText("");
        passwordLayout.getEditText().setText("");
        passwordConfirmLayout.getEditText().setText("");
        nameLayout.setError("");
        emailLayout.setError("");
        passwordLayout.setError("");
        passwordConfirmLayout.setError("");
        // A zero-velocity fling takes the place of any fling still running, so it does not work
        // against the smooth scroll to the top.
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
    }


    /**
     * Shows a red notification in an indefinite snackbar. The snackbar's own text is hidden, and a
     * custom layout with the localized message (a string resource id) and a close button is
     * inserted first in its layout. The notification stays until the close button dismisses it.
     */
    private void showErrorSnackbar(int message) {
        final Snackbar snackbar = Snackbar.make(scrollView, "" , Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout =  (Snackbar.SnackbarLayout) snackbar.getView();
        View snackTextView = snackbarLayout.findViewById(R.id.snackbar_text);
        snackTextView.setVisibility(View.INVISIBLE);
        // Inflated with the application context and no parent, then added to the snackbar layout
        // below.
        View snackView = LayoutInflater.from(BratatoApplication.appContext).inflate(R.layout.notification_red_message, null);
        TextView textView = snackView.findViewById(R.id.notification_message);
        textView.setText(LocalizedText.get(message));
        ImageView closeView = snackView.findViewById(R.id.notification_close);
        snackbarLayout.addView(snackView, 0);
        // Removing the snackbar padding lets the custom view fill it.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbar.show();
        closeView.setOnClickListener(v -> {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        });
    }

    /**
     * Options state: the social and email buttons and the agreement texts are shown, and every
     * form view is hidden. Because prepareValidators adds nothing in this mode, the validator list
     * ends up empty.
     */
    private void showLoginOptions() {
        mode = RegisterMode.LOGIN_OPTIONS;
        signUpMessage.setText(optionText);

        // Show login view
        ViewUtils.setVisibility(View.VISIBLE,
                googleLoginButton,
                facebookLoginButton,
                emailSignUpButton,
                agreementText,
                termsText);

        ViewUtils.setVisibility(View.GONE,
                nameLabel,
                nameLayout,
                emailLabel,
                emailLayout,
                passwordLabel,
                passwordLayout,
                passwordConfirmLabel,
                passwordConfirmLayout,
                registerButton,
                haveAccountText,
                forgotPasswordText,
                signUpButton);

        // Rebuilding after the mode change keeps the validators in step with the fields now
        // visible.
        validators.clear();
        prepareValidators();
    }

    /**
     * Sign-in state: shows email, password, the forgot-password link and a toggle labelled sign
     * up. The welcome text changes only if a title extra was given.
     */
    private void showSignIn() {
        mode = RegisterMode.SIGN_IN;
        if (!TextUtils.isEmpty(titleText)) {
            welcomeText.setText(titleText);
        }
        signUpMessage.setText(signInTitle);
        registerButton.setText(LocalizedText.get(R.string.sign_in));
        signUpButton.setText(LocalizedText.get(R.string.register_sign_up));
        haveAccountText.setText(R.string.sign_in_dont_have_an_account);

        ViewUtils.setVisibility(View.GONE,
                googleLoginButton,
                facebookLoginButton,
                emailSignUpButton,
                nameLabel,
                nameLayout,
                passwordConfirmLabel,
                passwordConfirmLayout,
                agreementText,
                termsText);

        ViewUtils.setVisibility(View.VISIBLE,
                emailLabel,
                emailLayout,
                passwordLabel,
                passwordLayout,
                registerButton,
                forgotPasswordText,
                haveAccountText,
                signUpButton);

        validators.clear();
        prepareValidators();
    }

    /**
     * Sign-up state: adds name and confirmation, shows the agreement and terms, hides
     * forgot-password and relabels the toggle to sign in.
     */
    private void showSignUp() {
        mode = RegisterMode.SIGN_UP;
        if (!TextUtils.isEmpty(signUpTitleText)) {
            welcomeText.setText(signUpTitleText);
        }
        signUpMessage.setText(signUpTitle);
        registerButton.setText(LocalizedText.get(R.string.register_sign_up));
        signUpButton.setText(LocalizedText.get(R.string.sign_in));
        haveAccountText.setText(R.string.sign_in_have_an_account);

        ViewUtils.setVisibility(View.GONE,
                googleLoginButton,
                facebookLoginButton,
                emailSignUpButton,
                forgotPasswordText);

        ViewUtils.setVisibility(View.VISIBLE,
                nameLabel,
                nameLayout,
                emailLabel,
                emailLayout,
                passwordLabel,
                passwordLayout,
                passwordConfirmLabel,
                passwordConfirmLayout,
                registerButton,
                agreementText,
                termsText,
                haveAccountText,
                signUpButton);

        validators.clear();
        prepareValidators();
    }

    /**
     * Clears the fields before switching so the new form starts empty. In LOGIN_OPTIONS only the
     * clearing happens.
     */
    private void onToggleClicked() {
        clearFields();
        if (mode == RegisterMode.SIGN_IN) {
            showSignUp();
        } else if (mode == RegisterMode.SIGN_UP) {
            showSignIn();
        }
    }

    /**
     * Back walks the states in reverse: sign-up goes to sign-in, and sign-in goes to the options
     * unless the screen opened on sign-in. Anything else uses the default back handling. Example:
     * the screen opened with signIn true and the user toggled to sign-up; the first back shows
     * sign-in and the second uses the default handling.
     */
    @Override
    public void onBackPressed() {
        if (mode == RegisterMode.SIGN_UP) {
            showSignIn();
        } else if (mode == RegisterMode.SIGN_IN && !signInView) {
            showLoginOptions();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bugsnag.setContext("Register");
        setContentView(R.layout.activity_register);

        scrollView = findViewById(R.id.register_scrollview);
        googleLoginButton = findViewById(R.id.sign_in_google_login_button);
        facebookLoginButton = findViewById(R.id.sign_in_facebook_login_button);
        emailSignUpButton = findViewById(R.id.sign_in_sign_up_email_button);
        signUpMessage = findViewById(R.id.register_signup_message);
        registerButton = findViewById(R.id.register_register_button);
        nameLayout = findViewById(R.id.register_name_input_layout);
        emailLayout = findViewById(R.id.register_email_input_layout);
        passwordLayout = findViewById(R.id.register_password_layout);
        passwordConfirmLayout = findViewById(R.id.register_password_confirm_layout);
        nameLabel = findViewById(R.id.register_name_label);
        emailLabel = findViewById(R.id.register_email_label);
        passwordLabel = findViewById(R.id.register_password_label);
        passwordConfirmLabel = findViewById(R.id.register_password_confirm_label);
        signUpButton = findViewById(R.id.register_signup_button);
        agreementText = findViewById(R.id.sign_in_agreement_text);
        termsText = findViewById(R.id.sign_in_terms);
        forgotPasswordText = findViewById(R.id.register_forgot_password);
        haveAccountText = findViewById(R.id.register_have_account_text);
        optionText = getIntent().getStringExtra("Extra_Option_Action");
        signInTitle = getIntent().getStringExtra("Extra_Sign_In_Action");
        signUpTitle = getIntent().getStringExtra("Extra_Sign_Up_Action");
        titleText = getIntent().getStringExtra("ExtraTitleText");
        signUpTitleText = getIntent().getStringExtra("ExtraSignUpTitleText");
        welcomeText = findViewById(R.id.register_welcome_text);
        if (!TextUtils.isEmpty(titleText)) {
            welcomeText.setText(titleText);
        }

        emailSignUpButton.setOnClickListener(this::onSignInClicked);

        // This is called before the click listener and the first state change are set up.
        registerButton.addExtraViews(nameLayout, emailLayout, passwordLayout, passwordConfirmLayout, signUpButton);

        signUpButton.setOnClickListener(this::onSignUpClicked);
        // A new error deque is built for each click, so earlier errors are never reported again.
        // If any validator reports an error, the screen scrolls to the field at the head of the
        // deque with a gap_12 margin, shows a toast and sends nothing. Otherwise it shows loading
        // and sends either a create-account or a login request, depending on the mode.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayDeque<ValidationError> errors = new ArrayDeque<>();
                for (FormValidator validator : validators) {
                    validator.validate(errors);
                }

                // Scroll to first error and toast
                if (!errors.isEmpty()) {
                    final ValidationError error = errors.pollFirst();
                    ViewUtils.scrollTo(scrollView, error.getView(), getResources().getDimensionPixelSize(R.dimen.gap_12));
                    new Toast2(getActivity()).show(R.string.default_notification_incorrect_information);
                    return;
                }

                // Loading stays on until one of the callbacks below turns it off.
                registerButton.setLoading(true);
                // No errors, valid input, make the request
                final String email = emailLayout.getEditText().getText().toString().trim();
                final String password = passwordLayout.getEditText().getText().toString().trim();
                // Any mode other than SIGN_UP takes the login path. The register button is hidden
                // in LOGIN_OPTIONS, so this path runs from the sign-in form.
                if (mode == RegisterMode.SIGN_UP) {
                    final String name = nameLayout.getEditText().getText().toString().trim();
                    // The request nests as CreateAccount, holding Account, which holds Profile
                    // with the name and Login with the email and password.
                    final Profile profile = new Profile(name);
                    final Login login = new Login(email, password);
                    final Account account = new Account(profile, login);
                    final CreateAccount createAccount = new CreateAccount(account);
                    SessionManager.INSTANCE.createAccount(createAccount)
                            .subscribe(accountResponse -> {
                                        // A new account is tracked as both an email login and an
                                        // email sign-up.
                                        TrackingEvents.trackLogin(accountResponse,
                                                TrackingEvents.LoginChannel.LOGIN_CHANNEL_EMAIL);
                                        TrackingEvents.trackSignUp(TrackingEvents.LoginChannel.SIGN_UP_CHANNEL_EMAIL);
                                        TrackingEvents.trackEvent(TrackingEvents.EventType.SIGNED_UP_SUCCESSFULLY,
                                                TrackingEvents.EventAction.SIGN_UP_CHANNEL_EMAIL);
                                registerButton.setLoading(false);
                                // Placeholders are filled by key: "name" gets the profile name
                                // from the response and "market" gets the market string.
                                String message = LocalizedText.format(R.string.register_notification_success,
                                        "name", accountResponse.getAccount().getProfile().getName(),
                                        "market", getString(R.string.market));

                                SpannableString styledMessage = new SpannableString(message);
                                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                                // The bold span runs from the start up to, but not including, the
                                // first "!". The formatted message must contain "!", because
                                // indexOf returns -1 otherwise and setSpan rejects an end before
                                // the start.
                                styledMessage.setSpan(boldSpan, 0, message.indexOf("!"), 0);
                                new Toast2(BratatoApplication.appContext, ToastColor.YELLOW).show(styledMessage);
                                // RESULT_FIRST_USER with an empty intent marks a newly created
                                // account, unlike the RESULT_OK used after a login.
                                setResult(RESULT_FIRST_USER, new Intent());
                                finish();
                            }, new ErrorHandler() {
                                @Override
                                protected void onCode(int code) {
                                    registerButton.setLoading(false);
                                    if (code != 0) {
                                        if (code != 426) {
                                            if (code != 204 && code != 409 && code != 422) {
                                                showErrorSnackbar(R.string.register_notification_error);
                                            } else {
                                                showErrorSnackbar(R.string.register_notification_error_already_registered);
                                            }
                                            return;
                                        }
                                    }

                                    super.onCode(code);
                                }
                            });
                } else {
                    SessionManager.INSTANCE.login(email, password)
                            .subscribe(accountResponse -> {
                                        TrackingEvents.trackLogin(accountResponse,
                                                TrackingEvents.LoginChannel.LOGIN_CHANNEL_EMAIL);
                                registerButton.setLoading(false);
                                String message = LocalizedText.format(R.string.login_notification_success,
                                        "market", getString(R.string.market),
                                        "name", accountResponse.getAccount().getProfile().getName());
                                SpannableString styledMessage = new SpannableString(message);
                                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                                // Here the bold span includes the "!" itself, and the text again
                                // has to contain one.
                                styledMessage.setSpan(boldSpan, 0, message.indexOf("!") + 1, 0);
                                new Toast2(BratatoApplication.appContext, ToastColor.YELLOW).show(styledMessage);
                                // RESULT_OK tells the caller that an existing account signed in.
                                setResult(RESULT_OK);
                                finish();
                            }, new ErrorHandler() {
                                @Override
                                protected void onCode(int code) {
                                    registerButton.setLoading(false);
                                    if (code != 0 && code != 426) {
                                        showErrorSnackbar(R.string.login_notification_error);
                                        return;
                                    }
                                    super.onCode(code);
                                }
                            });
                }
            }
        });

        forgotPasswordText.setOnClickListener(this::onForgotPasswordClicked);
        findViewById(R.id.register_activity_close).setOnClickListener(this::onCloseClicked);

        // Picks the first state and remembers it for onBackPressed.
        boolean showSignIn = getIntent().getBooleanExtra("Extra_Sign_In_View", false);
        signInView = showSignIn;
        if (showSignIn) {
            showSignIn();
        } else {
            showLoginOptions();
        }

        // A successful social login closes the screen with RESULT_OK. A cancelled one leaves the
        // screen as it is.
        SocialLoginHelper.attach(getActivity(), scrollView, new SocialLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(SessionAccount sessionAccount) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {}
        });

        // Rebuilds the list for the mode chosen above. Clearing first stops it from holding each
        // validator twice.
        validators.clear();
        prepareValidators();
    }

    /**
     * Records the screen with three trackers on every resume, not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Register");
        EventTracker.trackScreen("Register");
        TrackingEvents.trackScreen("Register");
    }
}
