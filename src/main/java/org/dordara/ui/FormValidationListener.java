package org.dordara.ui;

import android.view.View;

import app.util.UiUtils;
import app.validation.FormValidator;
import app.validation.ValidationListener;
import org.dordara.Config;
import org.dordara.DordaraUtils;

/**
 * Logs in or registers once the form passes. The passed and failed callbacks run off the UI thread,
 * so the server is called there and the outcome is shown in the result callback, on the UI thread.
 */
class FormValidationListener implements ValidationListener {
    final LoginActivity activity;
    private boolean succeeded;
    private String message;

    FormValidationListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValidationStarted(FormValidator validator) {
        // These are cleared at each start so that a message or a success from an earlier attempt
        // is not shown again.
        succeeded = false;
        message = null;
        activity.setProgressBarIndeterminateVisibility(true);
        activity.registerButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onValidationPassed(FormValidator validator) {
        String username = activity.userNameField.getText().toString().trim();
        String password = activity.passwordField.getText().toString();
        try {
            if (activity.isLoginMode()) {
                // This is set before the call, so it stays true even when the login fails or
                // throws.
                activity.loginAttempted = true;
                succeeded = DordaraUtils.login(activity, username, password);
                message = succeeded ? null : "Login failed, please check your username and password";
            } else {
                succeeded = DordaraUtils.register(activity, username, password, Config.getEmail());
                message = succeeded ? null : "Registration failed, please try again";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // succeeded stays false, so this message is the only thing the result callback acts
            // on.
            message = "Cannot reach the server, please try again later";
        }
    }

    @Override
    public void onValidationFailed(FormValidator validator) {
        // the errors are shown on the fields
        succeeded = false;
    }

    @Override
    public void onValidationResult(boolean isValid, FormValidator validator) {
        activity.setProgressBarIndeterminateVisibility(false);
        activity.registerButton.setVisibility(View.VISIBLE);
        // A message takes precedence over success, and success acts only when the form was also
        // valid.
        if (message != null) {
            UiUtils.showToast(activity, message);
        } else if (isValid && succeeded) {
            if (activity.isLoginMode()) {
                activity.saveCredentialsAndEnter();
            } else {
                activity.onRegistrationSuccess();
            }
        }
    }
}
