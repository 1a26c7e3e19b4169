package app.validation;

/**
 * Asynchronous validation calls started first, then passed or failed, then result.
 */
public interface ValidationListener {
	/**
	 * Called when validation starts
	 */
	void onValidationStarted(FormValidator validator);

	/**
	 * Called when validation completes
	 */
	void onValidationResult(boolean isValid, FormValidator validator);

	/**
	 * Called when validation passes rules
	 */
	void onValidationPassed(FormValidator validator);

	/**
	 * Called when validation fails any rule
	 */
	void onValidationFailed(FormValidator validator);
}
