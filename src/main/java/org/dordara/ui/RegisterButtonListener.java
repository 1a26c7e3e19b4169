package org.dordara.ui;

import android.view.View;

/**
 * Validates the form; the validation listener then registers or logs in.
 */
class RegisterButtonListener implements View.OnClickListener {
    final LoginActivity activity;

    RegisterButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This only starts validation; the outcome arrives on FormValidationListener's callbacks.
        activity.formValidator.validateAsync();
    }
}
