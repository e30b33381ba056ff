/*
 * Holds two integer masks, one for changes and one for current state, plus a timestamp.
 */
package us.nortera.android.sdk.responsedata;

public class TouchData {
    public int change_mask;
    public int current_state_mask;
    public long timestamp;
}
