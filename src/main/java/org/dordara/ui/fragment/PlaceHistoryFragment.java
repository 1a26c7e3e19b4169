/*
 * Shows saved places both as map markers and as a list, and keeps them in step with the routes
 * database. onActivityCreated stores this fragment in a static field, sets up the map, drag
 * listener and list, then loads places. The static entry points used by the add-place dialog and
 * the geocode listener act on that stored instance and do nothing while it is null. A long press
 * remembers the row and opens the activity picker; its result renames, reclassifies or deletes
 * that place, and then everything is reloaded.
 */
package org.dordara.ui.fragment;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i;

import edu.uoft.logaday.R;

import java.util.HashMap;
import java.util.List;

import app.util.UiUtils;
import org.dordara.cache.RoutesDatabaseHelper;
import org.dordara.adapter.PlaceAdapter;
import org.dordara.journal.Place;
import org.dordara.ui.HistoryActivity;
import org.dordara.util.MapHelper;

public class PlaceHistoryFragment extends SherlockFragment implements OnItemClickListener,
		OnItemLongClickListener, ActivityPickedListener {
	private PlaceAdapter adapter;
	private TextView summaryView;
	private ListView listView;
	private c map;
	/**
	 * Row last tapped or long-pressed, with -1 meaning none. onActivityPicked ignores any value
	 * outside the adapter's range.
	 */
	private int selectedPosition = -1;
    /**
     * Save-on-move answer per marker, "yes" or "no", keyed by marker.a(). MarkerDragListener and
     * the two move click listeners read and write it.
     */
    HashMap<String, String> markerAnswers = new HashMap<String, String>();
    /**
     * Place id per marker, keyed by marker.a(). savePlaceForMarker reads it to know which row to
     * update.
     */
    private HashMap<String, Long> markerToPlaceId = new HashMap<String, Long>();
    /**
     * Set in onActivityCreated and never cleared here, so the static methods reach the last
     * fragment that was created.
     */
    private static PlaceHistoryFragment instance = null;

	/**
	 * The map and list views are taken from the activity, so the activity layout must hold them by
	 * the time onActivityCreated runs.
	 */
	private void initMap() {
		SupportMapFragment mapfrag = (SupportMapFragment) getSherlockActivity()
				.getSupportFragmentManager().findFragmentById(R.id.place_history_map);
		map = mapfrag.b();
		map.a(new MarkerDragListener(this));
		MapHelper.moveToCurrentLocation(getActivity(), map);
		summaryView = (TextView) getActivity().findViewById(R.id.place_summary);
		listView = (ListView) getActivity().findViewById(R.id.place_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new PlaceAdapter();
	}

	private void bindList() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void updateSummary() {
		int numPlaces = adapter.getCount();
		// One place gives "1 Place", three give "3 Places", and zero clears the text.
		if (numPlaces == 1) {
			summaryView.setText(String.valueOf(numPlaces) + " Place");
		} else if (numPlaces > 1) {
			summaryView.setText(String.valueOf(numPlaces) + " Places");
		} else {
			summaryView.setText("");
		}
	}

    /**
     * Adds one marker per place, titled with its name and with an icon chosen from its address
     * field, and maps each marker to the place id.
     */
    private void showPlaces(List<Place> places) {
        map.c();
        for (Place place : places) {
            i marker;
            marker = MapHelper.addMarker(getActivity(), map, place.getLatLng(),
                    place.getName(), HistoryActivity.markerIconFor(place.getAddress()), false);
            markerToPlaceId.put(marker.a(), place.getId());
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        instance = this;
		initMap();
		bindList();
		loadPlaces();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_place_history, container, false);
	}

    /**
     * Passing null makes addPlaceAt use the map centre.
     */
    static void addAtMapCentre() {
        addPlaceAt(null);
    }

    public static void showAddPlaceDialog() {
        if(instance != null) {
            AddPlaceDialogFragment addPlaceDialogFragment = AddPlaceDialogFragment.newInstance();
            addPlaceDialogFragment.show(instance.getChildFragmentManager(), "Dialog");
        }
    }

    /**
     * Adds a not-visited marker and a new unnamed place with id -1 to the list, inserts the place
     * into the database, and only then maps the marker to place.getId(). The id is therefore read
     * after insertPlace has run.
     */
    static void addPlaceAt(LatLng latLng) {
        if(instance != null) {
            LatLng insertLatLng;
            i marker;
            if(latLng == null) {
                //add to map centre
                insertLatLng = instance.map.b().a;
                marker = MapHelper.addNotVisitedMarker(instance.getActivity(), instance.map, insertLatLng);
            } else {
                insertLatLng = latLng;
                marker = MapHelper.addNotVisitedMarker(instance.getActivity(), instance.map, insertLatLng);
            }
            // The place shows in the list and the count before it is written to the database.
            final Place place = new Place(-1L, "", "", insertLatLng);
            instance.adapter.addPlace(place);
            instance.updateSummary();
            RoutesDatabaseHelper databaseHelper = new RoutesDatabaseHelper(instance.getActivity()
                    .getApplicationContext());
            databaseHelper.insertPlace(place);
            instance.markerToPlaceId.put(marker.a(), place.getId());
        }
    }

    @Override
	public void onActivityPicked(Bundle result) {
        // A classification of "delete" removes the selected place's row. Any other pick stores the
        // picked name as the place name and the classification in its address field. Places are
        // reloaded in every case, even when no valid row was selected.
        if(selectedPosition > -1 && selectedPosition < adapter.getCount()) {
            Place place = adapter.getPlace(selectedPosition);
            if("delete".equals(result.getString("classification"))) {
                RoutesDatabaseHelper routesDatabaseHelper = new RoutesDatabaseHelper(getActivity());
                routesDatabaseHelper.deleteById("place", place.getId());
            } else {
                place.setName(result.getString("name"));
                place.setAddress(result.getString("classification"));
                RoutesDatabaseHelper routesDatabaseHelper = new RoutesDatabaseHelper(instance.getActivity()
                        .getApplicationContext());
                routesDatabaseHelper.updatePlaceDetails(place);
            }
        }
        loadPlaces();
	}

    /**
     * Queries places and shows a toast when the result is null or empty. It then redraws the
     * markers, refills the adapter and updates the count, in that order, so the summary reads the
     * new adapter contents.
     */
    public void loadPlaces() {
        RoutesDatabaseHelper databaseHelper = new RoutesDatabaseHelper(getActivity()
                .getApplicationContext());
        List<Place> places = databaseHelper.queryPlaces(adapter);
        if (places == null || places.size() <= 0) {
            UiUtils.showToast(getActivity(), "No places found");
        }
        showPlaces(places);
        adapter.setPlaces(places);
        updateSummary();
    }

    /**
     * Builds a Place holding only the id stored for this marker, sets its LatLng from marker.b(),
     * and updates that place's location in the database.
     */
    void savePlaceForMarker(i marker) {
        Place place = new Place(markerToPlaceId.get(marker.a()));
        place.setLatLng(marker.b());
        RoutesDatabaseHelper databaseHelper = new RoutesDatabaseHelper(getActivity());
        databaseHelper.updatePlaceLocation(place);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Remembers the row and moves the camera to its place. Any failure, such as an item that
		// is not a Place, is only printed.
		try {
			selectedPosition = pos;
			Place place = (Place) parent.getItemAtPosition(pos);
			MapHelper.moveCamera(getActivity(), map, place.getLatLng());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // Stores the row for onActivityPicked, then shows the picker with this fragment as target
        // so the picker's onCreate can take it as the callback. Returning true consumes the long
        // press.
        selectedPosition = pos;
		ActivityPickerDialogFragment df = new ActivityPickerDialogFragment();
		df.show(getFragmentManager(), "activity");
        df.setTargetFragment(this, 0);
		return true;
	}
}
