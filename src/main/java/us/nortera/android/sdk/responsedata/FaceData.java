/*
 * Pairs a face number with a timestamp in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class FaceData {
    public int face;
    public long timestamp;
}
