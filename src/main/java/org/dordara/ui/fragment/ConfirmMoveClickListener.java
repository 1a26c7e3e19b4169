/*
 * Handles "Yes": saves the marker's position for its place, then records "yes" under marker.a(),
 * so MarkerDragListener saves later moves of that marker without asking.
 */
package org.dordara.ui.fragment;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.i;

class ConfirmMoveClickListener implements DialogInterface.OnClickListener {
    final MarkerDragListener owner;
    private final i marker;

    ConfirmMoveClickListener(MarkerDragListener owner, i marker) {
        this.owner = owner;
        this.marker = marker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.fragment.savePlaceForMarker(marker);
        owner.fragment.markerAnswers.put(marker.a(), "yes");
    }
}
