/*
 * Holds a roll's timestamp, face, duration and flags in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class RollData {
    public long timestamp;
    public int face;
    public int duration;
    public int flags;
}
