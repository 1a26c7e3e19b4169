/*
 * Click handler built from a view tag of the form kind:argument, where kind names the action and
 * argument the id name of the view to act on. On click it looks that view up in the fragment's
 * viewsById and checks, unchecks, enables, disables, shows, hides or removes it. An unknown action
 * or an unregistered id does nothing.
 */
package org.dordara.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;

class SurveyActionClickListener implements View.OnClickListener {
    final SurveyFragment fragment;
    private final String viewId;
    private final String action;

    SurveyActionClickListener(SurveyFragment fragment, String viewId, String action) {
        this.fragment = fragment;
        this.viewId = viewId;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        View actionView = fragment.viewsById.get(viewId);
        if (actionView != null) {
            // Action names ignore case. "check" and "uncheck" cast the target to CompoundButton.
            if ("check".equalsIgnoreCase(action)) {
                ((CompoundButton) actionView).setChecked(true);
            } else if ("uncheck".equalsIgnoreCase(action)) {
                ((CompoundButton) actionView).setChecked(false);
            } else if ("enable".equalsIgnoreCase(action)) {
                actionView.setEnabled(true);
            } else if ("disable".equalsIgnoreCase(action)) {
                actionView.setEnabled(false);
            } else if ("show".equalsIgnoreCase(action)) {
                actionView.setVisibility(View.VISIBLE);
            } else if ("hide".equalsIgnoreCase(action)) {
                // "hide" keeps the view's space, while "gone" also gives up its space in the
                // layout.
                actionView.setVisibility(View.INVISIBLE);
            } else if ("gone".equalsIgnoreCase(action)) {
                actionView.setVisibility(View.GONE);
            }
        }
    }
}
