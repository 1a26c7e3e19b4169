/*
 * Records a "no" answer for a moved marker under marker.a(). After that, MarkerDragListener
 * neither asks again nor saves later moves of that marker.
 */
package org.dordara.ui.fragment;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.i;

class CancelMoveClickListener implements DialogInterface.OnClickListener {
    final MarkerDragListener owner;
    private final i marker;

    CancelMoveClickListener(MarkerDragListener owner, i marker) {
        this.owner = owner;
        this.marker = marker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.fragment.markerAnswers.put(marker.a(), "no");
    }
}
