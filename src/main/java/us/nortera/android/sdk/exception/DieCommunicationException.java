/*
 * Communication failure for a die that keeps the numeric status code behind the failure, readable
 * through getErrorCode().
 */
package us.nortera.android.sdk.exception;

public class DieCommunicationException extends DieException {
	
	private static final long serialVersionUID = -7877178313225500161L;
	private int errorCode;

	public DieCommunicationException(String message, int code) {
		super(message);
		errorCode = code;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

}
