package org.dordara.ui.fragment;

import android.widget.Toast;

import com.a.a.aa;
import com.a.a.u;

/**
 * Any request error shows a network toast and dismisses the dialog.
 */
class GeocodeErrorListener implements u {
	final AddPlaceDialogFragment dialog;

	GeocodeErrorListener(AddPlaceDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void a(aa error) {
		Toast.makeText(dialog.getActivity(), "NetworkError: connect to Internet and try again later",
				Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}

}
