/*
 * Holds three integer tap components and a timestamp in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class TapData {
    public int x, y, z;
    public long timestamp;
}
