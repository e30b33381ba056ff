/*
 * Holds a timestamp and an integer array of readouts of unfixed length.
 */
package us.nortera.android.sdk.responsedata;

public class ProximityData {
    public long timestamp;
    public int[] readouts;
}
