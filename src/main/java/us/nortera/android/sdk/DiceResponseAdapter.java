/*
 * Implements every DiceResponseListener callback with an empty body. A subclass can then override
 * only the events it cares about. Any event left alone is dropped without effect, including its
 * Exception argument, so a subclass that ignores a callback also ignores any error reported
 * through it.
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
 * Not abstract, so it can also be used as is where a listener is required but no response should
 * be handled.
 */
public class DiceResponseAdapter implements DiceResponseListener
{
    /**
     * Callbacks that take only a die and an Exception report the outcome of a command with no data
     * to return.
     */
    @Override public void onSetModeStatus( Die die, Exception exception ) { }

    @Override public void onSleepStatus( Die die, Exception exception ) { }

    @Override public void onFaceReadout( Die die, FaceData faceData, Exception exception ) { }

    @Override public void onPowerMode( Die die, PowerModeData powerModeData, Exception exception ) { }

    @Override public void onDiceStatistics( Die die, DiceStatisticsData diceStatisticsData, Exception exception ) { }

    @Override public void onAccelerometerReadout( Die die, AccelerometerData accelerometerData, Exception exception ) { }

    @Override public void onRunLedAnimationStatus( Die die, Exception exception ) { }

    /**
     * Passes the Constants.DataSource whose subscription changed, so one override can handle every
     * source.
     */
    @Override public void onSubscriptionChangeStatus( Die die, Constants.DataSource dataSource, Exception exception ) { }

    @Override public void onMagnetometerReadout( Die die, MagnetometerData magnetometerData, Exception exception ) { }

    @Override public void onOrientationReadout( Die die, OrientationData orientationData, Exception exception ) { }

    @Override public void onTemperatureReadout( Die die, TemperatureData temperatureData, Exception exception ) { }

    @Override public void onProximityReadout( Die die, ProximityData proximityData, Exception exception ) { }

    @Override public void onTouchReadout( Die die, TouchData touchData, Exception exception ) { }

    @Override public void onTapReadout( Die die, TapData tapData, Exception exception ) { }

    @Override public void onRoll( Die die, RollData rollData, Exception exception ) { }

    @Override public void onLedState( Die die, LedStateData ledStateData, Exception exception ) { }

    @Override public void onPStorageReset( Die die, Exception exception ) { }

    /**
     * The parameter named voltage here is named mv in the interface. Only the type and position
     * must match for the override.
     */
    @Override public void onBatteryState( Die die, Constants.BatteryState state, int voltage, boolean isCharging, Exception exception ) { }

    /**
     * This and the two write and read callbacks below take no Exception; in this interface,
     * storage failures go to onPStorageOperationFailed.
     */
    @Override public void onPStorageCommunicationInitialized( Die die ) { }

    @Override public void onPStorageOperationFailed( Die die, Exception exception ) { }

    @Override public void onPStorageValueWrite( Die die, int handle ) { }

    /**
     * The three onPStorageValueRead overloads differ only in the value type: int, String or
     * Vector3. A subclass must override each one it expects to be called, since overriding one
     * does not cover the others.
     */
    @Override public void onPStorageValueRead( Die die, int handle, int value ) { }

    @Override public void onPStorageValueRead( Die die, int handle, String value ) { }

    @Override public void onPStorageValueRead( Die die, int handle, Vector3 value ) { }
}
