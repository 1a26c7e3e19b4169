/*
 * Lists stored trips and draws their routes on a map. A tap shows only that trip's route, moves
 * the camera to its bounds and shows its summary. A long press adds the trip to, or removes it
 * from, the set drawn together, each route in a colour from a fixed palette. Trips are loaded from
 * the routes database into the adapter once the activity exists.
 */
package org.dordara.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;

import edu.uoft.logaday.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.UiUtils;
import org.dordara.cache.RoutesDatabaseHelper;
import org.dordara.adapter.TripAdapter;
import org.dordara.journal.DirectionsLoader;
import org.dordara.journal.Route;
import org.dordara.util.MapHelper;

public class TripHistoryFragment extends SherlockFragment implements OnItemClickListener,
        OnItemLongClickListener {
    /**
     * Six colours, handed out by position in selectedTrips.
     */
    private static final int[] markerColors = {Color.BLACK, Color.RED, Color.GREEN, Color.MAGENTA, Color.YELLOW, Color.CYAN};
    /**
     * Routes currently drawn, in the order they were selected. contains and remove match routes by
     * equals.
     */
    private final Collection<Route> selectedTrips = new ArrayList<Route>();
    private TripAdapter adapter;
    private TextView summaryView;
    private ListView listView;
    private c map;

    /**
     * Every call draws all selected routes again starting from the first colour, so colours follow
     * the current list order. Removing the first of three routes moves the other two to black and
     * red, and a seventh route gets black again because 6 % 6 = 0.
     */
    private void redrawMarkers() {
        int markColorIndex = 0;
        map.c();
        for (Route route : selectedTrips) {
            // colors repeat when more trips are selected than colors exist
            map.a(route.getPolylineOptions().a(markerColors[markColorIndex++ % markerColors.length]));
        }
    }

    private void initViews() {
        SupportMapFragment mapfrag = (SupportMapFragment) getFragmentManager().findFragmentById(
                R.id.trip_history_map);
        map = mapfrag.b();
        MapHelper.moveToCurrentLocation(getActivity(), map);
        // Views come from the activity, so its layout must hold them when onActivityCreated runs.
        summaryView = (TextView) getActivity().findViewById(R.id.main_summary);
        listView = (ListView) getActivity().findViewById(R.id.main_list);
        adapter = new TripAdapter();
    }

    private void bindList() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindList();
        loadTrips();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_trip_history, container, false);
    }

    public void loadTrips() {
        RoutesDatabaseHelper databaseHelper = new RoutesDatabaseHelper(getActivity()
                .getApplicationContext());
        List<DirectionsLoader> trips = databaseHelper.queryTrips(adapter);
        // The adapter is given the query result even when the toast reports no trips.
        if (trips == null || trips.size() <= 0) {
            UiUtils.showToast(getActivity(), "No trips found");
        }
        adapter.setTrips(trips);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        DirectionsLoader trip = (DirectionsLoader) parent.getItemAtPosition(pos);
        Route route = trip.getRoute();
        // A trip without a route is ignored on tap. Otherwise the selection is replaced by this
        // single route.
        if (route != null) {
            selectedTrips.clear();
            selectedTrips.add(route);
            redrawMarkers();
            map.a(com.google.android.gms.maps.b_2.a(route.getBounds(), 50));
            summaryView.setText(route.getSummary());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        DirectionsLoader trip = (DirectionsLoader) parent.getItemAtPosition(pos);
        Route route = trip.getRoute();
        // Returning false leaves the long press unhandled for a trip that has no route.
        if (route == null) {
            return false;
        }
        // Toggles membership, so a second long press on the same trip removes its route from the
        // map.
        if (selectedTrips.contains(route)) {
            selectedTrips.remove(route);
        } else {
            selectedTrips.add(route);
        }
        redrawMarkers();
        return true;
    }
}
