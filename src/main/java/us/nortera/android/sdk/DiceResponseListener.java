/*
 * Declares the callbacks through which responses from a die reach application code. Most take the
 * Die and an Exception, plus a typed data object when the response carries readings. The
 * persistent-storage group ends the list; several of its callbacks take no Exception, and errors
 * there go to onPStorageOperationFailed instead. DiceResponseAdapter gives every method an empty
 * body for selective overriding.
 */
package us.nortera.android.sdk;

import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.AccelerometerData;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.MagnetometerData;
import us.nortera.android.sdk.responsedata.OrientationData;
import us.nortera.android.sdk.responsedata.PowerModeData;
import us.nortera.android.sdk.responsedata.ProximityData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;
import us.nortera.android.sdk.responsedata.TemperatureData;
import us.nortera.android.sdk.responsedata.TouchData;

/**
 * This interface alows fallback and custom actions for sensor reading handling.
 */
public interface DiceResponseListener
{
    /**
     * These first two report only success or failure, so they carry no data object.
     */
    void onSetModeStatus( Die die, Exception exception );
    void onSleepStatus( Die die, Exception exception );
    void onFaceReadout( Die die, FaceData faceData, Exception exception );
    void onPowerMode( Die die, PowerModeData powerModeData, Exception exception );
    void onDiceStatistics( Die die, DiceStatisticsData diceStatisticsData, Exception exception );
    void onAccelerometerReadout( Die die, AccelerometerData accelerometerData, Exception exception );
    void onRunLedAnimationStatus( Die die, Exception exception );
    /**
     * Names the affected data source instead of using a separate callback per source.
     */
    void onSubscriptionChangeStatus( Die die, Constants.DataSource dataSource, Exception exception );
    void onMagnetometerReadout( Die die, MagnetometerData magnetometerData, Exception exception );
    void onOrientationReadout( Die die, OrientationData orientationData, Exception exception );
    void onTemperatureReadout( Die die, TemperatureData temperatureData, Exception exception );
    void onProximityReadout( Die die, ProximityData proximityData, Exception exception );
    void onTouchReadout( Die die, TouchData touchData, Exception exception );
    void onTapReadout( Die die, TapData tapData, Exception exception );
    void onRoll( Die die, RollData rollData, Exception exception );
    void onLedState( Die die, LedStateData ledStateData, Exception exception );

    // p. storage
    void onPStorageReset( Die die, Exception exception );
    /**
     * Gives the battery state together with the mv and isCharging values in one call.
     */
    void onBatteryState( Die die, Constants.BatteryState state, int mv, boolean isCharging, Exception exception );
    /**
     * Takes only the die, so it can report only that storage communication is ready, not an error.
     */
    void onPStorageCommunicationInitialized( Die die );
    void onPStorageOperationFailed( Die die, Exception exception );
    void onPStorageValueWrite( Die die, int handle );
    /**
     * Overloaded by value type; the caller's argument type decides which of the three runs.
     */
    void onPStorageValueRead( Die die, int handle, int value );
    void onPStorageValueRead( Die die, int handle, String value );
    void onPStorageValueRead( Die die, int handle, Vector3 value );
}
