/*
 * Handles a tap on a row of the activity picker. It packs the tapped index and the matching name
 * and classification into a Bundle, passes it to the owner's callback when one is set, and then
 * dismisses the dialog.
 */
package org.dordara.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

class ActivityPickerClickListener implements DialogInterface.OnClickListener {
	final ActivityPickerDialogFragment owner;
	private final String[] names;
	private final String[] classifications;

	ActivityPickerClickListener(ActivityPickerDialogFragment owner,
			String[] names, String[] classifications) {
		this.owner = owner;
		this.names = names;
		this.classifications = classifications;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The 'which' argument contains the index position
		// of the selected item
		if (owner.callback != null) {
			Bundle result = new Bundle();
			result.putInt("choice", which);
			result.putString("name", names[which]);
			result.putString("classification", classifications[which]);
			owner.callback.onActivityPicked(result);
		}
		// Dismiss runs even when there is no callback, so a tap always closes the picker.
		owner.dismiss();
	}

}
