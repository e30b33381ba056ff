/*
 * Holds die usage counters as public longs, plus a rolls array whose length is not fixed here.
 */
package us.nortera.android.sdk.responsedata;

public class DiceStatisticsData {
    public long chargingCycles;
    public long rollTime;
    public long timesAuthorized;
    public long chargingTime;
    public long connectedTime;
    public long wakeupCount;
    public long totalRolls;
    public long validRolls;
    public long[] rolls;
}
