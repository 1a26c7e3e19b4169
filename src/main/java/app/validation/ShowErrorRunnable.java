/*
 * FormValidator posts this to the UI thread to show a message as a TextView's error; non-TextView
 * views never display it.
 */
package app.validation;

import android.view.View;
import android.widget.TextView;

class ShowErrorRunnable implements Runnable {
	final FormValidator validator;
	private final View view;
	private final String message;

	ShowErrorRunnable(FormValidator validator, View v, String message) {
		this.validator = validator;
		view = v;
		this.message = message;
	}

	@Override
	public void run() {
		if (view instanceof TextView) {
			((TextView) view).setError(message);
		}
	}
}
