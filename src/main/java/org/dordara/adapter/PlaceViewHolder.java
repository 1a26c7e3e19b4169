/*
 * Keeps the two text views of a place row, found once by id, so rebinding only sets their text.
 */
package org.dordara.adapter;

import android.view.View;
import android.widget.TextView;

import edu.uoft.logaday.R;

class PlaceViewHolder {

    final TextView name;
    final TextView classification;

    public PlaceViewHolder(final View view) {

        this.name = (TextView) view.findViewById(R.id.place_name);

        this.classification = (TextView) view.findViewById(R.id.place_classification);
    }
}
