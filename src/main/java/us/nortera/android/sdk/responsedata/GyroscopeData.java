/*
 * Holds three integer angular components and a timestamp in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class GyroscopeData {
    public int wx, wy, wz;
    public long timestamp;
}
