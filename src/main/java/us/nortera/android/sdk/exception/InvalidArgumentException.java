/*
 * Checked exception for a rejected argument, built only with a message.
 */
package us.nortera.android.sdk.exception;

public class InvalidArgumentException extends DieException {

	private static final long serialVersionUID = -4892319228731210876L;

	public InvalidArgumentException(String message) {
		super(message);
	}

}
