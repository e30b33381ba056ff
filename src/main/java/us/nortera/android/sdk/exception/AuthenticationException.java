/*
 * Checked exception for a failed die authentication, with or without a message.
 */
package us.nortera.android.sdk.exception;

public class AuthenticationException extends DieException {
	
	private static final long serialVersionUID = -4971954744155143027L;

	public AuthenticationException() {
		super();
	}
	
	public AuthenticationException(String message) {
		super(message);
	}

}
