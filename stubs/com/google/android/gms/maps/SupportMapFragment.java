// Stand-in for Play Services Maps' map fragment: a solid placeholder view and an in-memory map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private c map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFB8D8A8);
		return view;
	}

	/** The map. */
	public c b() {
		// Never null here, unlike Maps' getMap before the map is ready.
		if (map == null) {
			map = new c(getActivity().getApplicationContext());
		}
		return map;
	}
}
