/*
 * Reads lat and lng from the first object in the geocoding response and adds a place there on the
 * place history map. A malformed response is only logged, and the dialog is dismissed either way.
 */
package org.dordara.ui.fragment;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

class GeocodeResponseListener implements Response.Listener<JSONArray> {
	final AddPlaceDialogFragment dialog;

    GeocodeResponseListener(AddPlaceDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONArray response) {
        try {
            // Only element 0 is used. An empty array throws JSONException, so no place is added.
            LatLng resultLatLng = new LatLng(response.getJSONObject(0).getDouble("lat"), response
                    .getJSONObject(0).getDouble("lng"));
            PlaceHistoryFragment.addPlaceAt(resultLatLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
