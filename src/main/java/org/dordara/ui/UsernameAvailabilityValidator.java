package org.dordara.ui;

import android.widget.EditText;

import app.validation.ValidationRule;
import org.dordara.DordaraUtils;
import org.dordara.net.HttpException;

/**
 * Valid when the server does not know the username. Asks the server, so it runs off the UI thread;
 * a server error counts as not valid.
 */
class UsernameAvailabilityValidator extends ValidationRule {
    final LoginActivity activity;

    UsernameAvailabilityValidator(LoginActivity activity, EditText userNameField) {
        super(userNameField);
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        // Trimmed so surrounding spaces don't change which name is checked. A failed request
        // counts as taken, so the form stays blocked.
        try {
            return DordaraUtils.isAvailable(getText().trim());
        } catch (HttpException e) {
            e.printStackTrace();
            return false;
        }
    }
}
