/*
 * Applies up to three checks, chosen by bit flags, to a fixed list of views and records each
 * failure in a FormValidator: required text, a custom ValidationRule, and matching password
 * fields. The error message comes from getMessageFor, and validate returns false if any check
 * fails.
 */
package app.validation;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewValidator {
	private ArrayList<View> views = new ArrayList<View>();

	private int flags;
	private ValidationRule rule;
	private String message;

	public ViewValidator(int flags, String message, View... views) {
		this(flags, message, null, views);
	}

	public ViewValidator(int flags, View... views) {
		this(flags, null, views);
	}

	public ViewValidator(int flags, String message, ValidationRule rule, View... views) {
		this.flags = flags;
		this.message = message;
		this.rule = rule;
		this.views = new ArrayList<View>();
		if (views != null) {
			for (View view : views) {
				this.views.add(view);
			}
		}
	}

	/**
	 * isValid() takes no view, so the rule checks the view it was built with, and this view only
	 * decides where the error goes. The method throws when the custom-rule flag is set but no rule
	 * was given.
	 */
	private boolean validateView(View view, FormValidator validator, ValidationRule customValidationRule) {
		TextView textView;
		boolean valid = true;
		if (customValidationRule != null) {
			if (view instanceof TextView) {
				textView = (TextView) view;
				if (!customValidationRule.isValid()) {
					valid = false;
					validator.addError(textView, getMessageFor(textView, "Wrong input format"));
				}
			}
		}
		else
			throw new IllegalArgumentException("Custom validation rule is null");
		return valid;
	}

	protected String getMessageFor(TextView textView, String defaultMessage) {
		String message;
		// A non-null tag on the field forces the built-in default message, ignoring this
		// validator's own message.
		if (textView.getTag() != null)
			message = defaultMessage;
		else if (this.message != null)
			message = this.message;
		else
			message = defaultMessage;
		return message;
	}

	public ArrayList<View> getViews() {
		return views;
	}

	public boolean validate(FormValidator validator) {
		boolean valid = true;
		for (View view : views) {
			boolean viewValid = true;
			if (isRequired()) {
				viewValid = validateRequired(validator, view);
			}

			if (hasCustomRule()) {
				// The rule is evaluated first, so it still runs when the required check failed;
				// because addError keys by view, its message replaces the required one.
				viewValid = validateView(view, validator, rule) && viewValid;
			}

			if (!viewValid) {
				valid = false;
			}
		}
		// Only views 0 and 1 are compared. Fewer than two views, or a non-TextView cast, fails
		// without recording any error.
		if (isPasswordMatch()) {
			if (views.size() < 2)
				return false;
			try {
				TextView passwordField = (TextView) views.get(0);
				TextView confirmField = (TextView) views.get(1);
				String password = passwordField.getText().toString();
				String confirmation = confirmField.getText().toString();
				if (!password.equals(confirmation)) {
					validator.addError(confirmField, getMessageFor(confirmField, "Password does not match"));
					return false;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return valid;
	}

	protected boolean validateRequired(FormValidator validator, View v) {
		boolean valid = true;
		TextView tv;

		if (v instanceof TextView) {
			tv = (TextView) v;
			if (tv.getText().toString().trim().length() <= 0) {
				valid = false;
				validator.addError(tv, getMessageFor(tv, "Field is required"));
			}
		}

		return valid;
	}

	/**
	 * Flag bits are 4 for required, 8 for password match and 2 for custom rule, so flags 6
	 * requests the required and custom-rule checks.
	 */
	public boolean isRequired() {
		return ((flags & 4) == 4);
	}

	public boolean isPasswordMatch() {
		return ((flags & 8) == 8);
	}

	public boolean hasCustomRule() {
		return ((flags & 2) == 2);
	}
}
