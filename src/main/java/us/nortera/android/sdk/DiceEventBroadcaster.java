/*
 * Keeps two static listener registries, one for connection events and one for die responses, and
 * passes each event to every registered listener. Listeners are called one by one on the thread
 * that calls the notify method, in the order they were registered. The methods that take a status
 * code turn it into an exception argument: zero becomes null and any other value becomes an
 * exception that carries the code. The methods that take an exception pass it through unchanged.
 * Because the registries are static, a listener stays registered for every die until it is
 * removed.
 */
package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.exception.PStorageException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.AccelerometerData;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.GyroscopeData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.MagnetometerData;
import us.nortera.android.sdk.responsedata.OrientationData;
import us.nortera.android.sdk.responsedata.PowerModeData;
import us.nortera.android.sdk.responsedata.ProximityData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;
import us.nortera.android.sdk.responsedata.TemperatureData;
import us.nortera.android.sdk.responsedata.TouchData;

public class DiceEventBroadcaster {

	/**
	 * These registries are shared across all dice and all threads. The iterator of
	 * LinkedBlockingQueue is weakly consistent, so a listener may add or remove listeners during a
	 * notification without a ConcurrentModificationException. A listener added during a loop may
	 * or may not receive the event in progress.
	 */
	private static LinkedBlockingQueue<DiceConnectionListener> connectionListeners = new LinkedBlockingQueue<>();
	private static LinkedBlockingQueue<DiceResponseListener> responseListeners = new LinkedBlockingQueue<>();

	public static void addConnectionListener(final DiceConnectionListener listener) {
		// Duplicates are found with equals(), so a listener that is already present is not added
		// again and gets each event only once. A null listener makes add throw
		// NullPointerException.
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public static void removeConnectionListener(final DiceConnectionListener listener) {
		// Removes one entry that matches by equals(). If the listener was never added, nothing
		// happens.
		connectionListeners.remove(listener);
	}

	public static void addResponseListener(final DiceResponseListener listener) {
		if (!responseListeners.contains(listener)) {
			responseListeners.add(listener);
		}
	}

	/**
	 * As with connection listeners, removing a response listener that is absent is harmless.
	 */
	public static void removeResponseListener(final DiceResponseListener listener) {
		responseListeners.remove(listener);
	}

	@Deprecated
	public static void notifyConnectionEstablished(Die die) {
		// If a listener throws, the exception leaves this method and the listeners after it are
		// not called for this event.
		for (DiceConnectionListener listener : connectionListeners) {
			listener.onConnectionEstablished(die);
		}
	}

	@Deprecated
	public static void notifyConnectionLost(Die die) {
		for (DiceConnectionListener listener : connectionListeners) {
			listener.onConnectionLost(die);
		}
	}

	@Deprecated
	public static void notifyConnectionFailed(Die die, Exception e) {
		for (DiceConnectionListener listener : connectionListeners) {
			listener.onConnectionFailed(die, e);
		}
	}

	@Deprecated
	public static void notifyRoll(Die die, RollData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			// The data and the exception reach each listener exactly as given. This method does
			// not check whether the data is null when an exception is present.
			listener.onRoll(die, data, e);
		}
	}

	@Deprecated
	public static void notifySleepStatus(Die die, int code) {
		for (DiceResponseListener listener : responseListeners) {
			// A status code of 0 is reported as a null exception. Any other code, for example 5,
			// becomes a DieCommunicationException whose getErrorCode() returns 5. Each listener
			// gets its own new exception instance.
			listener.onSleepStatus(die, code == 0 ? null : new DieCommunicationException("Sleep request failed", code));
		}
	}

	@Deprecated
	public static void notifyRunLedAnimationStatus(Die die, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onRunLedAnimationStatus(die, e);
		}
	}

	@Deprecated
	public static void notifyAccelerometerReadout(Die die, AccelerometerData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onAccelerometerReadout(die, data, e);
		}
	}

	@Deprecated
	public static void notifyGyroscopeIgnored(Die die, GyroscopeData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifyDiceStatistics(Die die, DiceStatisticsData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onDiceStatistics(die, data, e);
		}
	}

	@Deprecated
	public static void notifyPowerMode(Die die, PowerModeData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onPowerMode(die, data, e);
		}
	}

	@Deprecated
	public static void notifyOrientationReadout(Die die, OrientationData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onOrientationReadout(die, data, e);
		}
	}

	@Deprecated
	public static void notifyTemperatureReadout(Die die, TemperatureData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onTemperatureReadout(die, data, e);
		}
	}

	@Deprecated
	public static void notifySubscriptionChangeStatus(Die die, int code, Constants.DataSource source) {
		for (DiceResponseListener listener : responseListeners) {
			// Uses the same mapping as the sleep status: 0 gives null, and a code such as 2 gives
			// an exception that holds 2.
			listener.onSubscriptionChangeStatus(die, source, code == 0 ? null : new DieCommunicationException("Subscribtion status change failed", code));
		}
	}

	@Deprecated
	public static void notifyRequestIgnored(Die die, int command, int source) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifySubscriptionIgnored(Die die, int code, Constants.DataSource source) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifySubscriptionConfigurationStatus(Die die, int code, Constants.DataSource source) {
		for (DiceResponseListener listener : responseListeners) {
			// Configuration results reuse onSubscriptionChangeStatus, so listeners receive them as
			// subscription changes and can tell the two apart only by the exception message.
			listener.onSubscriptionChangeStatus(die, source, code == 0 ? null : new DieCommunicationException("Subscribtion configuration change failed", code));
		}
	}

	/**
	 * Unlike the code-based variants, the caller supplies the exception directly, and null stands
	 * for success.
	 */
	public static void notifySubscriptionStatus(Die die, Constants.DataSource source, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onSubscriptionChangeStatus(die, source, e);
		}
	}

	@Deprecated
	public static void notifyAccelerometerSettingsIgnored(Die die, int interval, int range) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifyCapacitiveSettingsIgnored(Die die, int interval) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifyMagnetometerSettingsIgnored(Die die, int interval, int range) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifyOrientationSettingsIgnored(Die die, int interval) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifyResultIgnored(Die die, int dataLength) {
		for (DiceResponseListener listener : responseListeners) {
			// event is not forwarded to listeners
		}
	}

	@Deprecated
	public static void notifySetModeStatus(Die die, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onSetModeStatus(die, e);
		}
	}

	@Deprecated
	public static void notifyBatteryState(Die die, Constants.BatteryState state, int level, boolean charging, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			// State, level and charging flag are forwarded as given. No range check is applied to
			// level here.
			listener.onBatteryState(die, state, level, charging, e);
		}
	}

	@Deprecated
	public static void notifyTouchReadout(Die die, TouchData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onTouchReadout(die, data, e);
		}
	}

	@Deprecated
	public static void notifyProximityReadout(Die die, ProximityData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onProximityReadout(die, data, e);
		}
	}

	@Deprecated
	public static void notifyMagnetometerReadout(Die die, MagnetometerData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onMagnetometerReadout(die, data, e);
		}
	}

	@Deprecated
	public static void notifyLedState(Die die, LedStateData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onLedState(die, data, e);
		}
	}

	@Deprecated
	public static void notifyPStorageOperationFailed(Die die, int code) {
		for (DiceResponseListener listener : responseListeners) {
			// A code of 0 still calls onPStorageOperationFailed, but with a null exception. A
			// non-zero code arrives wrapped in a DieCommunicationException that holds the code.
			listener.onPStorageOperationFailed(die, code == 0 ? null : new DieCommunicationException("Sleep request failed", code));
		}
	}

	@Deprecated
	public static void notifyPStorageFailure(Die die, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onPStorageOperationFailed(die, e);
		}
	}

	@Deprecated
	public static void notifyPStorageCommunicationInitialized(Die die) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onPStorageCommunicationInitialized(die);
		}
	}

	@Deprecated
	public static void notifyPStorageValueRead(Die die, int field, int val) {
		for (DiceResponseListener listener : responseListeners) {
			// The int value goes to the int overload of onPStorageValueRead.
			listener.onPStorageValueRead(die, field, val);
		}
	}

	@Deprecated
	public static void notifyPStorageVectorRead(Die die, int field, Vector3 vect) {
		for (DiceResponseListener listener : responseListeners) {
			// Vector and string reads go to other overloads of onPStorageValueRead. Java picks the
			// overload at compile time from the static type of the value argument: Vector3 here,
			// String in the next method.
			listener.onPStorageValueRead(die, field, vect);
		}
	}

	@Deprecated
	public static void notifyPStorageStringRead(Die die, int field, String val) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onPStorageValueRead(die, field, val);
		}
	}

	@Deprecated
	public static void notifyPStorageReset(Die die, int code) {
		for (DiceResponseListener listener : responseListeners) {
			// Resets wrap a non-zero code in PStorageException rather than
			// DieCommunicationException. A handler that filters by exception type must expect
			// PStorageException here.
			listener.onPStorageReset(die, code == 0 ? null : new PStorageException("Reset failed failed", code));
		}
	}

	@Deprecated
	public static void notifyPStorageValueWrite(Die die, int handle) {
		for (DiceResponseListener listener : responseListeners) {
			// The handle is forwarded as a plain int with no status code, so this call only
			// reports completion of the write.
			listener.onPStorageValueWrite(die, handle);
		}
	}

	/**
	 * Face and tap readouts are not deprecated. Like the other readouts, they pass data and
	 * exception through unchanged.
	 */
	public static void notifyFaceReadout(Die die, FaceData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onFaceReadout(die, data, e);
		}
	}

	public static void notifyTapReadout(Die die, TapData data, Exception e) {
		for (DiceResponseListener listener : responseListeners) {
			listener.onTapReadout(die, data, e);
		}
	}

}
