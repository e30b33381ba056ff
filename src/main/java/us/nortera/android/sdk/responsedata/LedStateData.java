/*
 * Holds an LED mask, a type, an animation id and a timestamp.
 */
package us.nortera.android.sdk.responsedata;

public class LedStateData {
    public int mask;
    public int type;
    public long animation_id;
    public long timestamp;
}
