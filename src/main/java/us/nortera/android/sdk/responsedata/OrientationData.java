/*
 * Holds integer pitch, roll and yaw with a timestamp in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class OrientationData {
    public long timestamp;
    public int pitch, roll, yaw;
}
