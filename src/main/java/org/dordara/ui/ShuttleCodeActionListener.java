package org.dordara.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The GO action on the shuttle code presses the register button when it is enabled.
 */
class ShuttleCodeActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    ShuttleCodeActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false and are left to the default handling. A disabled button is
        // not pressed, so GO follows the consent box.
        if (actionId == EditorInfo.IME_ACTION_GO && activity.registerButton.isEnabled()) {
            activity.registerButton.performClick();
            return true;
        }
        return false;
    }
}
