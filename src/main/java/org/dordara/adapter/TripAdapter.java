package org.dordara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import edu.uoft.logaday.R;

import java.util.ArrayList;
import java.util.List;

import org.dordara.journal.DirectionsListener;
import org.dordara.journal.DirectionsLoader;
import org.dordara.journal.Route;

@SuppressWarnings("WeakerAccess")
public final class TripAdapter extends BaseAdapter implements
        DirectionsListener {

    private final List<DirectionsLoader> trips;

    public TripAdapter() {
        this.trips = new ArrayList<>();
    }

    private View newView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.list_item_trip, parent, false);
    }

    public DirectionsLoader getTrip(final int position) {
        return this.trips.get(position);
    }

    @Override
    public void onComplete() {
        this.notifyDataSetChanged();
    }

    public void setTrips(final List<DirectionsLoader> trips) {
        this.trips.clear();
        // A null list empties the adapter instead of failing.
        if (trips != null) {
            this.trips.addAll(trips);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.trips.size();
    }

    @Override
    public Object getItem(final int position) {
        return getTrip(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids change when setTrips replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        TripViewHolder holder;
        View view = convertView;

        if (view == null) {
            view = newView(parent);
            holder = new TripViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TripViewHolder) view.getTag();
        }

        final DirectionsLoader trip = this.getTrip(position);

        Route route = trip.getRoute();
        // Without a route the summary is cleared, so a recycled view keeps no other row's text.
        if (route != null) {
            holder.summary.setText(route.getCopyright());
        } else {
            holder.summary.setText("");
        }

        holder.routeStatus.setText(trip.getStatus());

        // The distance is cut toward zero to whole metres, e.g. 1234.9 becomes "1234m".
        holder.distance
                .setText(String.format("%dm", (int) trip.getDistance()));
        // The %d conversion needs an integral value from getDuration.
        holder.duration.setText(String.format("%dmin", trip.getDuration()));

        // Four decimals, rounded: 0.12345 becomes "0.1235L". With no locale given, the decimal
        // mark follows the device default.
        holder.fuelConsumption
                .setText(String.format("%.4fL", trip.getFuelConsumption()));

        // The start time is shown as its raw value, unformatted.
        holder.startTime.setText(String.valueOf(trip.getStartTime()));

        return view;
    }
}
