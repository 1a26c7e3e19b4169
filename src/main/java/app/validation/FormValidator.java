/*
 * Gathers ViewValidators and the views they cover, runs them to collect one error message per
 * view, then posts each message, or a clear, to its view on the activity's UI thread. validate
 * works synchronously. validateAsync runs the same validate inside a ValidationTask and reports
 * through the listener, which has to be set first. The errors map is rebuilt on every run, so
 * errors added by hand before validate are discarded.
 */
package app.validation;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class FormValidator {
	/**
	 * Keyed by view, so a later addError for the same view overwrites the earlier message.
	 */
	protected Hashtable<View, String> errors = new Hashtable<View, String>();
	/**
	 * Held as a set, so a view shared by several validators is updated once per run.
	 */
	protected HashSet<View> views = new HashSet<View>();
	protected Activity activity;

	protected ArrayList<ViewValidator> validators;
	ValidationListener listener;

	private AsyncTask<Void, Void, FormValidator> validationTask;

	public FormValidator(Activity context, ViewValidator... validators) {
		activity = context;

		this.validators = new ArrayList<ViewValidator>();
		if (validators != null && validators.length > 0) {
			for (ViewValidator v : validators) {
				views.addAll(v.getViews());
				this.validators.add(v);
			}
		}
	}

	private void clearError(View v) {
		activity.runOnUiThread(new ClearErrorRunnable(this, v));
	}

	private void showError(View v, String message) {
		activity.runOnUiThread(new ShowErrorRunnable(this, v, message));
	}

	private void updateErrors() {
		for (View v : views) {
			if (errors.containsKey(v)) {
				showError(v, errors.get(v));
			}
			else {
				clearError(v);
			}
		}
	}

	public void setListener(ValidationListener listener) {
		this.listener = listener;
	}

	public void addError(View view, String message) {
		errors.put(view, message);
	}

	public void addValidators(ViewValidator... validators) {
		if (validators != null && validators.length > 0) {
			for (ViewValidator v : validators) {
				views.addAll(v.getViews());
				this.validators.add(v);
			}
		}
	}

	public boolean validate() {
		errors.clear();

		for (ViewValidator validator : validators) {
			validator.validate(this);
		}

		updateErrors();
		return isValid();
	}

	public void validateAsync() {
		if (listener == null)
			throw new IllegalStateException("Cannot start asynchronous validation with a null validation listener");

		// Only one task is tracked; any earlier one is cancelled before the new one starts.
		if (validationTask != null) {
			validationTask.cancel(true);
			validationTask = null;
		}

		validationTask = new ValidationTask(this);
		validationTask.execute((Void[]) null);
	}

	protected boolean isValid() {
		return errors.isEmpty();
	}
}
