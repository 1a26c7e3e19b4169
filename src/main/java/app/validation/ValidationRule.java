/*
 * Base class for custom checks: subclasses implement isValid, and getText returns the view's text,
 * or null when the view is not a TextView.
 */
package app.validation;

import android.view.View;
import android.widget.TextView;

public abstract class ValidationRule {
	protected View view;

	public ValidationRule(View view) {
		this.view = view;
	}

	public abstract boolean isValid();

	public String getText() {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		return null;
	}
}
