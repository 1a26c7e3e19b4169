/*
 * On a failed geocoding request, shows a long toast asking the user to connect and retry, then
 * dismisses the add-place dialog.
 */
package org.dordara.ui.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GeocodeErrorListener implements Response.ErrorListener {
	final AddPlaceDialogFragment dialog;

	GeocodeErrorListener(AddPlaceDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(dialog.getActivity(), "NetworkError: connect to Internet and try again later",
				Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}

}
