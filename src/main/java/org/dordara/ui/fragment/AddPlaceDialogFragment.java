/*
 * Dialog offering two ways to add a place to the place history map. The postal-code button checks
 * the input and asks a geocoding endpoint on the configured host through Volley; the response and
 * error listeners then add the place and close the dialog. The map-centre button adds a place at
 * once and closes the dialog. Both paths go through static methods of PlaceHistoryFragment, which
 * do nothing until that fragment has been created.
 */
package org.dordara.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import edu.uoft.logaday.R;

import org.dordara.Config;
import org.dordara.DordaraUtils;

public class AddPlaceDialogFragment extends SherlockDialogFragment implements OnClickListener {
    protected Handler handler = new Handler();
    private EditText postalCodeInput;

    public static AddPlaceDialogFragment newInstance() {
        return new AddPlaceDialogFragment();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnAddToPostalCode) {
            String postalCode = postalCodeInput.getText().toString();
            // An invalid code does nothing at all: no request is sent and the dialog stays open.
            if (DordaraUtils.isValidPostalCode(postalCode)) {
                // Spaces are taken out of the postal code (M5S 1A1 -> M5S1A1) before it goes into the path.
                String url = "https://" + Config.getHost() + "/geocode/postal/" + postalCode.replaceAll("\\s", "");
                JsonArrayRequest request = new JsonArrayRequest(url, new GeocodeResponseListener(this),
                        new GeocodeErrorListener(this));
                // Each tap creates a new request queue for the current activity.
                Volley.newRequestQueue(getActivity()).add(request);
            }
        } else if (v.getId() == R.id.btnAddToMapCentre) {
            PlaceHistoryFragment.addAtMapCentre();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Sherlock_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_place, container, false);
        // The input is kept in a field because onClick reads it later. This fragment handles
        // clicks for both buttons and tells them apart by view id.
        postalCodeInput = (EditText) v.findViewById(R.id.txtAddPlacePostal);
        Button addToMapBtn = (Button) v.findViewById(R.id.btnAddToMapCentre);
        addToMapBtn.setOnClickListener(this);
        Button btnPostalCode = (Button) v.findViewById(R.id.btnAddToPostalCode);
        btnPostalCode.setOnClickListener(this);
        return v;
    }
}
