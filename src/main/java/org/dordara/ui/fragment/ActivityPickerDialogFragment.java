/*
 * Shows a titled list of activity names and reports the pick to the fragment set as its target.
 * onCreate takes that target as the callback. onCreateDialog loads two parallel string arrays and
 * gives them to the click listener, which maps the tapped index to an entry in each.
 */
package org.dordara.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import edu.uoft.logaday.R;

public class ActivityPickerDialogFragment extends DialogFragment {
    ActivityPickedListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the target does not implement ActivityPickedListener, the cast fails and the
            // trace is printed. The callback then stays null, so a pick only closes the dialog.
            callback = (ActivityPickedListener) getTargetFragment();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the array of strings
        String[] classifications = getResources()
                .getStringArray(R.array.activities_key);
        String[] names = getResources()
                .getStringArray(R.array.activities_value);
        // The rows come from activities_value, the same array as names, so a row index lines up
        // with names. activities_key needs at least as many entries for classifications[which] to
        // exist.
        builder.setTitle(R.string.pick_activity)
                .setItems(R.array.activities_value, new ActivityPickerClickListener(this, names, classifications));
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
