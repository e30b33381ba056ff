/*
 * PStorage read failure that also records the handle involved, in addition to the error code
 * inherited from PStorageException.
 */
package us.nortera.android.sdk.exception;

public class PStorageReadException extends PStorageException {
	
	private static final long serialVersionUID = 7431022680720388627L;
	private int handle;

	public PStorageReadException(String message, int code, int handle) {
		super(message, code);
		this.handle = handle;
	}
	
	public int getHandle() {
		return handle;
	}

}
