/*
 * Runs FormValidator.validate off the UI thread and reports to the form's listener.
 * onValidationStarted comes before the work, onValidationPassed or onValidationFailed comes from
 * the background thread right after validating, and onValidationResult comes last, back on the UI
 * thread.
 */
package app.validation;

import android.os.AsyncTask;

class ValidationTask extends AsyncTask<Void, Void, FormValidator> {
	final FormValidator validator;

	ValidationTask(FormValidator validator) {
		this.validator = validator;
	}

	@Override
	protected void onPreExecute() {
		validator.listener.onValidationStarted(validator);
	}

	@Override
	protected FormValidator doInBackground(Void... params) {
		return validateInBackground(params);
	}

	@Override
	protected void onPostExecute(FormValidator result) {
		onResultReady(result);
	}

	protected FormValidator validateInBackground(Void... params) {
		if (validator.validate()) {
			validator.listener.onValidationPassed(validator);
		}
		else {
			validator.listener.onValidationFailed(validator);
		}
		return validator;
	}

	protected void onResultReady(FormValidator result) {
		validator.listener.onValidationResult(result.isValid(), validator);
	}
}
