/*
 * Keeps the six text views of a trip row, found once by id when the row is first inflated, so
 * TripAdapter.getView only sets their text on each rebind. Each id must exist in the trip row
 * layout; findViewById returns null otherwise.
 */
package org.dordara.adapter;

import android.view.View;
import android.widget.TextView;

import edu.uoft.logaday.R;

class TripViewHolder {

    final TextView summary;
    final TextView routeStatus;
    final TextView distance;
    final TextView duration;
    final TextView fuelConsumption;
    final TextView startTime;

    public TripViewHolder(final View view) {

        this.summary = (TextView) view.findViewById(R.id.trip_summary);
        this.routeStatus = (TextView) view.findViewById(R.id.trip_route_status);

        this.distance = (TextView) view.findViewById(R.id.trip_distance);
        this.duration = (TextView) view.findViewById(R.id.trip_duration);

        this.fuelConsumption = (TextView) view
                .findViewById(R.id.trip_fuel_consumption);

        this.startTime = (TextView) view.findViewById(R.id.trip_start_time);
    }
}
