/*
 * Holds flags, a timestamp and three integer axes in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class MagnetometerData {
    public int flags;
    public long timestamp;
    public int x, y, z;
}
