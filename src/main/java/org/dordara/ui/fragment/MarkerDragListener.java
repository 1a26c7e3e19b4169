/*
 * Map listener that asks once per marker whether to save that marker's new position. Of its three
 * callbacks, only c acts. The first time for a marker it shows a Yes/No dialog, and the buttons
 * record the answer in the fragment's markerAnswers. After that, a recorded "yes" saves at once
 * and a "no" does nothing.
 */
package org.dordara.ui.fragment;

import android.app.AlertDialog;

import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.i;

class MarkerDragListener implements e {
    final PlaceHistoryFragment fragment;

    MarkerDragListener(PlaceHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(i marker) {
        //ignore
    }

    @Override
    public void b(i marker) {
        //ignore
    }

    @Override
    public void c(i marker) {
        //ask to save modified marker to database
        if (!fragment.markerAnswers.containsKey(marker.a())) {
            // The dialog can be cancelled, and closing it without a button records nothing, so the
            // next call for that marker asks again.
            AlertDialog.Builder saveDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
            saveDialogBuilder.setPositiveButton("Yes", new ConfirmMoveClickListener(this, marker))
                    .setNegativeButton("No", new CancelMoveClickListener(this, marker))
                    .setMessage("Do you want to permenantly save the new marker location?")
                    .setCancelable(true).create()
                    .show();
        }
        else if ("yes".equals(fragment.markerAnswers.get(marker.a()))) {
            fragment.savePlaceForMarker(marker);
        }
    }
}
