/*
 * Checked base class extended by the die exceptions shown here, with an optional message.
 */
package us.nortera.android.sdk.exception;

public class DieException extends Exception {
	
	private static final long serialVersionUID = 4943147437326998414L;

	public DieException() {
		super();
	}
	
	public DieException(String message) {
		super(message);
	}

}
