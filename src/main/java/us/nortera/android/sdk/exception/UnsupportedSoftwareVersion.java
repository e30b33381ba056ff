/*
 * Authentication failure that names a die and its SoftwareVersion in its message and keeps the
 * version for getSoftwareVersion().
 */
package us.nortera.android.sdk.exception;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

public class UnsupportedSoftwareVersion extends AuthenticationException {
	

	private static final long serialVersionUID = 9084540496074885209L;
	private SoftwareVersion softwareVersion;
	
	public UnsupportedSoftwareVersion(Die die, SoftwareVersion ver) {
		// Builds the message from die.getAddress() and ver.toString(), so a null die or a null
		// version throws NullPointerException during construction.
		super("Die " + die.getAddress() + "has unsupported software version: " + ver.toString());
		softwareVersion = ver;
	}
	
	public SoftwareVersion getSoftwareVersion() {
		return softwareVersion;
	}

}
