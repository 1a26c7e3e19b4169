/*
 * Screen with a map and a trip list. In onActivityCreated it finds the map fragment and the views,
 * moves the map to the current location, sets placeholder summary text and binds an empty
 * TripAdapter to the list. Tapping an item does nothing.
 */
package org.dordara.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;

import edu.uoft.logaday.R;

import org.dordara.adapter.TripAdapter;
import org.dordara.util.MapHelper;

public class AddTripFragment extends SherlockFragment implements OnItemClickListener {
	private TripAdapter adapter;
	private TextView summaryView;
	private ListView listView;
	private c map;
	/**
	 * Static, so the inflated view outlives this instance. If inflation throws, onCreateView
	 * returns the view from an earlier inflation, or null the first time.
	 */
	private static View cachedView = null;

	private void initViews() {
		// The map and the views are looked up through the activity, not this fragment's view, so
		// the activity must already hold them when onActivityCreated runs.
		SupportMapFragment mapfrag = (SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.add_trip_map);
		map = mapfrag.b();
		MapHelper.moveToCurrentLocation(getActivity(), map);
		summaryView = (TextView) getActivity().findViewById(R.id.add_trip_summary);
		summaryView.setText("Summary of add trip");
		listView = (ListView) getActivity().findViewById(R.id.add_trip_list);
		adapter = new TripAdapter();
	}

	private void bindList() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			cachedView = inflater.inflate(R.layout.add_trip, container, false);
		} catch (Exception e) {
		}
		return cachedView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

	}
}
