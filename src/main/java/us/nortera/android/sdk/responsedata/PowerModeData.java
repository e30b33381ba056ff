/*
 * Pairs a timestamp with a Constants.PowerMode value in public fields.
 */
package us.nortera.android.sdk.responsedata;

import us.nortera.android.sdk.protocol.constants.Constants;

public class PowerModeData {
    public long timestamp;
    public Constants.PowerMode mode;
}
