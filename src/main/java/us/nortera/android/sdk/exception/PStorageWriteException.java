/*
 * PStorage write failure that also records the handle involved, in addition to the error code
 * inherited from PStorageException.
 */
package us.nortera.android.sdk.exception;

public class PStorageWriteException extends PStorageException {
	
	private static final long serialVersionUID = 6771583954488416060L;
	private int handle;

	public PStorageWriteException(String message, int code, int handle) {
		super(message, code);
		this.handle = handle;
	}
	
	public int getHandle() {
		return handle;
	}

}
