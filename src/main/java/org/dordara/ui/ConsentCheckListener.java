package org.dordara.ui;

import android.view.View;

/**
 * The register button is enabled only while consent is checked.
 */
class ConsentCheckListener implements View.OnClickListener {
    final LoginActivity activity;

    ConsentCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click has already toggled the box, so this follows its new state.
        activity.registerButton.setEnabled(activity.consentCheckBox.isChecked());
    }
}
