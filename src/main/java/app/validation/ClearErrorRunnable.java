/*
 * FormValidator posts this to the UI thread to clear a TextView's error indicator; views of any
 * other type are left untouched.
 */
package app.validation;

import android.view.View;
import android.widget.TextView;

class ClearErrorRunnable implements Runnable {
	final FormValidator validator;
	private final View view;

	ClearErrorRunnable(FormValidator validator, View v) {
		this.validator = validator;
		view = v;
	}

	@Override
	public void run() {
		if (view instanceof TextView) {
			((TextView) view).setError(null);
		}
	}
}
