package org.dordara.ui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.device.DeviceInfo;
import app.util.UiUtils;
import app.validation.FormValidator;
import app.validation.ViewValidator;
import edu.uoft.logaday.R;
import org.dordara.Config;
import org.dordara.DordaraUtils;
import org.dordara.journal.DeviceSync;
import org.dordara.util.GcmUtils;

import java.util.Locale;

/**
 * Runs the login and registration screen in one activity and switches between the two forms
 * through the mode string. On launch, mode comes from the host of the intent's URI, or otherwise
 * from whether this is the first run. setupViews then looks up the fields, builds a fresh
 * FormValidator and shows the fields for that mode. Validation and button results are handled by
 * separate listener classes. They call back into package-visible methods such as
 * saveCredentialsAndEnter and onRegistrationSuccess. Both lead either to the map screen or back to
 * login mode with the stored settings updated.
 */
public class LoginActivity extends Activity {

    private TextView registerOrLoginLabel, alreadyRegisteredLabel;
    /**
     * Package-visible so that the listener classes built in setupViews can read these fields.
     */
    EditText userNameField, passwordField, confirmPasswordField, shuttleCodeField;
    Button registerButton;
    private CheckBox rememberMeCheckBox;
    CheckBox consentCheckBox;
    private ViewGroup loginLayout;

    /**
     * A new validator is built on every setupViews call, so checks added in register mode do not
     * remain after switching to login.
     */
    protected FormValidator formValidator;
    /**
     * Once set, tryAutoLogin does nothing more than the enabled check.
     */
    boolean loginAttempted = false;
    /**
     * Holds "login", "register" or any URI host; only case-insensitive matches on the first two
     * are recognised.
     */
    private String mode;

    public LoginActivity() {
        super();
    }

    /**
     * If the app is already enabled, goes straight to the map. Otherwise it starts asynchronous
     * validation of the filled-in fields, but only while no login has been attempted, so the
     * automatic check runs at most once per attempt flag.
     */
    final void tryAutoLogin() {
        if (DordaraUtils.isEnabled()) {
            openMapActivity();
        } else {
            if (!loginAttempted) {
                this.formValidator.validateAsync();
            }
        }
    }

    /**
     * Case-insensitive, so a URI host of "LOGIN" also selects login mode.
     */
    final boolean isLoginMode() {
        return "login".equalsIgnoreCase(mode);
    }

    final boolean isRegisterMode() {
        return "register".equalsIgnoreCase(mode);
    }

    /**
     * With remember-me checked the password is stored; otherwise the stored login is cleared. The
     * username is written afterwards in both cases.
     */
    final void saveCredentialsAndEnter() {
        boolean rememberMe = this.rememberMeCheckBox.isChecked();
        if (rememberMe) {
            Config.setPassword(passwordField.getText().toString());
        } else {
            Config.clearLogin();
        }
        // A failure storing the username or registering with GcmUtils only prints a stack trace,
        // and the map screen still opens.
        try {
            Config.setUsername(this.userNameField.getText().toString());
            GcmUtils.getInstance(this).register();
        } catch (Exception e) {
            e.printStackTrace();
        }
        openMapActivity();
    }

    /**
     * Open MapActivity and finish
     */
    private void openMapActivity() {
        // finish removes the login screen, so going back from the map does not return here.
        Intent intent = new Intent(LoginActivity.this, MapActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * After a successful registration, clears the stored login and both password fields, and
     * stores the username and project code. It then switches to login mode and rebuilds the form,
     * so the user can log in with the new account.
     */
    final void onRegistrationSuccess() {
        UiUtils.showToast(this, "Registeration successful, please log in");
        Config.setUsername(this.userNameField.getText().toString());
        Config.clearLogin();
        passwordField.setText("");
        confirmPasswordField.setText("");
        // Locale.US keeps upper-casing independent of the device language. For example, "ab12"
        // always becomes "AB12", even where the default locale has special rules for i.
        Config.setProjectCode(this.shuttleCodeField.getText().toString().toUpperCase(Locale.US));
        mode = "login";
        // Any exception from the device upload is caught and ignored, so the switch to login mode
        // still happens.
        try {
            DeviceSync.uploadDevice(this);
        } catch (Exception e) {

        }
        this.setupViews();
    }

    /**
     * Can be called more than once: it looks up the views again, replaces their listeners and the
     * validator, and sets every visibility explicitly. That lets it switch between modes in place.
     */
    protected void setupViews() {
        registerOrLoginLabel = (TextView) findViewById(R.id.lblRegisterOrLogin);
        alreadyRegisteredLabel = (TextView) findViewById(R.id.lblAlreadyRegistered);
        userNameField = (EditText) findViewById(R.id.txtUserName);
        passwordField = (EditText) findViewById(R.id.txtPassword);
        confirmPasswordField = (EditText) findViewById(R.id.txtConfirmPassword);
        shuttleCodeField = (EditText) findViewById(R.id.txtShuttleCode);
        registerButton = (Button) findViewById(R.id.btnRegister);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.chkRememberMe);
        consentCheckBox = (CheckBox) findViewById(R.id.chkConsent);

        // Prefills both fields from Config, which in login mode feeds the auto-login check in
        // onCreate.
        String username = Config.getUsername();
        String password = Config.getPassword();

        userNameField.setText(username);
        passwordField.setText(password);

        // Shows a Go action on the keyboard for this field, which ShuttleCodeActionListener
        // handles.
        shuttleCodeField.setImeOptions(EditorInfo.IME_ACTION_GO);
        shuttleCodeField.setOnEditorActionListener(new ShuttleCodeActionListener(this));

        registerButton.setOnClickListener(new RegisterButtonListener(this));

        formValidator = new FormValidator(this);
        formValidator.setListener(new FormValidationListener(this));
        formValidator.addValidators(new ViewValidator(4, userNameField,
                passwordField));

        // Only login mode is tested, so any mode other than "login" gets the registration form,
        // including an unrecognised URI host.
        if (isLoginMode()) {
            registerOrLoginLabel.setText(UiUtils.createHtmlLinkById(this, "register",
                    R.string.register));
            setTitle(getResources().getString(R.string.login));
            confirmPasswordField.setVisibility(View.GONE);
            shuttleCodeField.setVisibility(View.GONE);
            rememberMeCheckBox.setVisibility(View.VISIBLE);
            alreadyRegisteredLabel.setText(R.string.new_user);
            registerButton.setText(R.string.login);
            consentCheckBox.setVisibility(View.GONE);
            registerButton.setEnabled(true);
        } else {
            registerOrLoginLabel.setText(UiUtils.createHtmlLinkById(this, "login", R.string.login));
            setTitle(getResources().getString(R.string.register));
            confirmPasswordField.setVisibility(View.VISIBLE);
            shuttleCodeField.setVisibility(View.VISIBLE);
            rememberMeCheckBox.setVisibility(View.GONE);
            alreadyRegisteredLabel.setText(R.string.already_registered);
            registerButton.setText(R.string.register);
            // The tag is set on the confirm field before the matching validator is added.
            confirmPasswordField.setTag("Does not match password");
            formValidator.addValidators(new ViewValidator(8, passwordField,
                    confirmPasswordField));
            consentCheckBox
                    .setText(Html
                            .fromHtml("I've read the information presented in this <a href='http://www.survey-study.example/service/consent.html'>informed consent document</a> and agree to participat in this study"));
            consentCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            consentCheckBox.setVisibility(View.VISIBLE);
            // Registration starts with consent unchecked and the button disabled; clicks on the
            // consent box go to ConsentCheckListener.
            registerButton.setEnabled(false);
            consentCheckBox.setChecked(false);
            consentCheckBox.setOnClickListener(new ConsentCheckListener(this));
            // Adds the username-availability check, which exists only in register mode.
            formValidator.addValidators(new ViewValidator(2,
                    "Username is not available, please try a different one", new UsernameAvailabilityValidator(this,
                            userNameField), userNameField));
        }
        // Without a movement method the HTML link in this label would show but could not be
        // clicked.
        registerOrLoginLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @TargetApi(16)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_login);
        setProgressBarIndeterminateVisibility(true);
        // A launching URI chooses the mode by its host; for example, a URI with host "register"
        // opens the registration form. Without a URI, the first run opens registration and later
        // runs open login.
        Uri data = getIntent().getData();
        if (data != null) {
            mode = data.getHost();
        } else {
            if (Config.isFirstRun()) {
                mode = "register";
            } else {
                mode = "login";
            }
        }

        try {
            // Layout transitions exist only from Honeycomb on, and the CHANGING transition type
            // only from Jelly Bean, which is why the method targets API 16. Any exception in this
            // block is caught and ignored, so setup continues with no animation.
            if (!DeviceInfo.getInstance(this).isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                // No layout animation before Honeycomb
            } else {
                LayoutTransition transitions = new LayoutTransition();
                boolean addJBTransitionTypes = DeviceInfo.getInstance(this).isApiLevelAtLeast(
                        Build.VERSION_CODES.JELLY_BEAN);
                if (addJBTransitionTypes) {
                    transitions.enableTransitionType(LayoutTransition.CHANGING);
                }
                loginLayout = ((ViewGroup) findViewById(R.id.loginLayout));
                loginLayout.setLayoutTransition(transitions);
            }
        } catch (Exception e) {

        }

        setupViews();

        // Auto-login is tried only in login mode, with a saved password filled in and remember-me
        // checked.
        if (isLoginMode()) {
            if (passwordField.getText().length() > 0
                    && rememberMeCheckBox.isChecked()) {
                tryAutoLogin();
            }
        }
        // The spinner was shown before setup and is hidden here after the views and any auto-login
        // call.
        setProgressBarIndeterminateVisibility(false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            mode = data.getHost();
        } else {
            if (Config.isFirstRun()) {
                mode = "register";
            } else {
                mode = "login";
            }
        }
        setupViews();
    }
}
