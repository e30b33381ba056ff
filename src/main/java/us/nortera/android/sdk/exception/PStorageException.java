/*
 * PStorage failure that holds a numeric error code next to the message, readable through
 * getErrorCode().
 */
package us.nortera.android.sdk.exception;

public class PStorageException extends DieException {
	
	private static final long serialVersionUID = 5479800151464500852L;
	private int errorCode;

	public PStorageException(String message, int code) {
		super(message);
		errorCode = code;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

}
