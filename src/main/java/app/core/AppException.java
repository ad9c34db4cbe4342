/*
 * Checked exception with an optional message and no cause.
 */
package app.core;

public final class AppException extends Exception {

	public AppException() {
	}

	public AppException(String message) {
		super(message);
	}

}
