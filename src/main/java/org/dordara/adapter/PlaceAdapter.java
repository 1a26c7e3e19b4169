/*
 * Shows an in-memory list of Place objects in a list view, one row per place with a name line and
 * a hint line. setPlaces replaces the whole list and addPlace appends to it. Both call
 * notifyDataSetChanged so the list view asks again for getCount and getView. Each row view keeps a
 * PlaceViewHolder in its tag, so a recycled view skips the view lookups.
 */
package org.dordara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util.StringUtils;

import edu.uoft.logaday.R;

import java.util.ArrayList;
import java.util.List;

import org.dordara.journal.Place;
import org.dordara.journal.PlaceListener;

public final class PlaceAdapter extends BaseAdapter implements
        PlaceListener {

    /**
     * Owned by the adapter: setPlaces copies the caller's elements in, so later changes to the
     * caller's list do not show until setPlaces is called again.
     */
    private final List<Place> places;

    public PlaceAdapter() {
        this.places = new ArrayList<>();
    }

    private View newView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false gives the row layout params sized for the
        // list without adding it; the list view adds the row itself.
        return inflater.inflate(R.layout.list_item_place, parent, false);
    }

    public Place getPlace(final int position) {
        return this.places.get(position);
    }

    public void setPlaces(final List<Place> places) {
        this.places.clear();
        // A null list empties the adapter instead of failing.
        if (places != null) {
            this.places.addAll(places);
        }
        this.notifyDataSetChanged();
    }

    public void addPlace(final Place place) {
        this.places.add(place);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.places.size();
    }

    @Override
    public Object getItem(final int position) {
        return getPlace(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids shift when places are replaced or appended.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final Place place = this.getPlace(position);

        PlaceViewHolder holder;
        View view = convertView;

        // A new view gets a holder in its tag; a recycled view came from this method earlier, so
        // its tag is always a PlaceViewHolder.
        if (view == null) {
            view = newView(parent);
            holder = new PlaceViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PlaceViewHolder) view.getTag();
        }

        String name = place.getName();
        String classification = "";

        // A blank name shows a placeholder and a hint. Otherwise the hint is set to empty, so a
        // recycled row does not keep an earlier row's hint.
        if (StringUtils.isBlank(name)) {
            name = "Unknown Place";
            classification = "Long press here to identify this place";
        }
        holder.name.setText(name);
        holder.classification.setText(classification);
        return view;
    }
}
