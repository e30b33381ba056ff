/*
 * Holds a float temperature reading and its timestamp in public fields.
 */
package us.nortera.android.sdk.responsedata;

public class TemperatureData {
    public long timestamp;
    public float temperature;
}
