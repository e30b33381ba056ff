package pl.edu.pw.elka.wpam.yatzy;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pl.edu.pw.elka.wpam.yatzy.interfaces.YahtzeeDiceListener;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceConnectionListener;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceResponseAdapter;
import us.nortera.android.sdk.DiceScanningListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;

/**
 * 
 * Class creates handling of a connetcing and responding with Yahtzee 
 */
public class DiceHelper implements DiceScanningListener, DiceConnectionListener {
	
	/** debug tag */
	public static final String TAG = "DICE_HELPER";
	
	/** subscribe tap events */
	private static final boolean SUBSCRIBE_TAP = true;
	
	/** subscribe roll events */
	private static final boolean SUBSCRIBE_ROLLS = true;
	
	/** subscribe face events */
	private static final boolean SUBSCRIBE_FACE = true;
	
	/** developer key used in SDK */
	private static final int[] developerKey = {0, 0, 0, 0, 0, 0, 0, 0};
	
	/** delay before the next dice scan */
	private static final long DICE_SCAN_NEXT_DELAY = 10000;
	
	
	/** interface currently used for dice scanning */
	protected DiceScanningListener scanningListenter;
	
	/** interface currently used for dice connection */
	protected DiceConnectionListener connectionListenter;
	
	/** map of dices that has been connected */
	protected Map<String, Die> dices;
	
	/** list of elements waiting for dice responce */
	protected List<YahtzeeDiceListener> responseListeners;
	
	/** helper variable for connection purposes */
	protected Handler postDieConnectionHandler = null;
	
	/** maximum number of dices that may be connected */
	protected int maxDices;
	
	/** master context */
	protected Context ctx;
	
	/**
	 * Constructor.
	 * 
	 * @param ctx App's context.
	 */
	public DiceHelper(Context ctx) {
		this.ctx = ctx;
		this.dices = new HashMap<String, Die>();
		this.responseListeners = new ArrayList<YahtzeeDiceListener>();
		// No limit until setMaxDices is called, so by default every discovered die is connected.
		maxDices = Integer.MAX_VALUE;
	}
	
	
	/**
	 * Initializes connection with dices using provided listeners.
	 * 
	 * @param scanningListenter Hook for scan events.
	 * @param connectionListenter Hook for conenction events.
	 */
	public void connect(DiceScanningListener scanningListenter, DiceConnectionListener connectionListenter) {
		Log.i(TAG, "connect");
		
		this.scanningListenter = scanningListenter;
		this.connectionListenter = connectionListenter;
		BluetoothManipulator.initiate(ctx);
		DiceController.initiate(developerKey);
	
		BluetoothManipulator.registerDiceScanningListener(scanningListenter);
		// The helper always registers itself as well, so its own bookkeeping of connected dice
		// keeps running whatever listener the caller passes. The identity check avoids registering
		// the same object twice.
		if(scanningListenter != this) {
			BluetoothManipulator.registerDiceScanningListener(this);
		}
		
		// The helper hears connection events first, so the caller's listener sees its dice
		// already counted, added or removed.
		if(connectionListenter != this) {
			DiceController.registerDiceConnectionListener(this);
		}
		DiceController.registerDiceConnectionListener(connectionListenter);
		
		// Registered before scanning starts, so the first roll from a freshly connected die
		// already reaches the response listeners.
		DiceController.registerDiceResponseListener(responseAdapter);
		
		BluetoothManipulator.startScan();
	}
	
	/**
	 * Closes previoulsy established connection.
	 */
	public void disconnect() {
		Log.i(TAG, "disconnect");
		
		if(this.scanningListenter != null) {
			BluetoothManipulator.unregisterDiceScanningListener(scanningListenter);
		}
		if(this.connectionListenter != null) {
			DiceController.unregisterDiceConnectionListener(connectionListenter);
		}
		
		// The helper's own registrations are removed unconditionally, because connect always added
		// them even when the caller passed other listeners.
		DiceController.unregisterDiceConnectionListener(this);
		BluetoothManipulator.unregisterDiceScanningListener(this);
		DiceController.unregisterDiceResponseListener(responseAdapter);
		
		DiceController.disconnectAllDice();
		// The map is cleared after disconnecting, so manualRoll is allowed again once the dice are
		// gone.
		dices.clear();
	}
	
	/**
	 * Adds listener for dices responses.
	 * 
	 * @param listener Desired listener.
	 * @return True, when succesfully registered. False when it already exists.
	 */
	public boolean addYahtzeeResposneListener(YahtzeeDiceListener listener) {
		// Duplicates are rejected, so a listener registered twice still gets each event only once.
		if(!responseListeners.contains(listener)) {
			return responseListeners.add(listener);
		}
		
		return false;
	}
	
	/**
	 * Removes listener for dices responses.
	 * 
	 * @param listener Desired listener.
	 * @return True when succesfully removed.
	 */
	public boolean removeYahtzeeResposneListener(YahtzeeDiceListener listener) {
		return responseListeners.remove(listener);
	}
	
	/**
	 * Performs roll without using dice.
	 */
	public void manualRoll() {
		// A software roll is refused while a physical die is connected, so the two sources of
		// results never mix.
		if(!dices.isEmpty()) {
			throw new RuntimeException("DICE should have been used instead");
		} else {
			// The die and exception are null, so listeners must accept a null die for manual
			// rolls.
			responseAdapter.onRoll(null, createRandomRollFace(), null);
		}
	}
	
	/**
	 * Generates random roll face.
	 * 
	 * @return Randomly generated roll data.
	 */
	protected RollData createRandomRollFace() {
		RollData rollData = new RollData();
		rollData.duration = 1;
		rollData.flags = 0;
		rollData.timestamp = System.currentTimeMillis();
		Random random = new Random();
		// nextInt(6) returns 0 to 5, so the face is 1 to 6.
		rollData.face = random.nextInt(6) + 1;
		
		return rollData;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNewDie(Die die) {
		Log.i(TAG, "onNewDie [UID=" + die.getUID() + "][MAC=" + die.getAddress() + "]");
		
		// Uses greater-than, so a die is still connected at exactly the limit.
		// onConnectionEstablished performs the strict check and drops the extra die.
		if(dices.size() > maxDices) {
			Log.d(TAG, "Too many dices connected (" + dices.size() + "/" + maxDices + ")");
			return;
		}
		
		DiceController.connect(die);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScanFailed() {
		Log.i(TAG, "onScanFailed");
		
		// Rescans only while no die is connected; after a failure with dice already present,
		// scanning stays stopped.
		if(dices.isEmpty()) {
			BluetoothManipulator.startScan();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScanFinished() {
		Log.i(TAG, "onScanFinished");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onScanStarted() {
		Log.i(TAG, "onScanStarted");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnectionEstablished(Die die) {
		Log.i(TAG, "onConnectionEstablished [" + die.getUID() + "][MAC=" + die.getAddress() + "]");
		
		// With maxDices of 5 and 5 dice stored, the sixth connection is closed and scanning stops,
		// because the limit has been reached.
		if(dices.size() >= maxDices) {
			Log.i(TAG, "Max dices amount reached [size=" + dices.size() + "]");
			DiceController.disconnectDie(die);
			BluetoothManipulator.cancelScan();
			return;
		}
		
		// Dice are keyed by MAC address, so reconnecting the same die replaces its entry instead
		// of adding a second one.
		dices.put(die.getAddress(), die);
		if(SUBSCRIBE_ROLLS)
			DiceController.subscribeRolls(die);
		if(SUBSCRIBE_TAP)
			DiceController.subscribeTapReadouts(die);
		if(SUBSCRIBE_FACE)
			DiceController.subscribeFaceReadouts(die);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnectionFailed(Die die, Exception exception) {
		Log.i(TAG, "onConnectionFailed [" + die.getUID() + "][MAC=" + die.getAddress() + "][" + ((exception != null) ? exception.getMessage() : null) + "]");
		// Removing a die whose address is not stored does nothing, then scanning restarts to find
		// a replacement.
		dices.remove(die.getAddress());
		BluetoothManipulator.startScan();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnectionLost(Die die) {
		Log.i(TAG, "onConnectionLost [" + die.getUID() + "][MAC=" + die.getAddress() + "]");
		dices.remove(die.getAddress());
		BluetoothManipulator.startScan();
	}
	
	/** dices response adapter */
	protected DiceResponseAdapter responseAdapter = new DiceResponseAdapter() {
		@Override
		public void onRoll(Die die, RollData rollData, Exception exception) {
			Log.i(TAG, "onRoll");
			// The die is null for manual and simulated rolls, so only real dice get the detailed
			// log line.
			if(die != null) {
				Log.i(TAG, "onRoll [" + die.getUID() + "=" + rollData.face + "]");
			}
			for(YahtzeeDiceListener listener : responseListeners) {
				listener.onRoll(die, rollData, exception);
			}
		}
		
		@Override
		public void onFaceReadout(Die die, FaceData faceData, Exception exception) {
			Log.i(TAG, "onFaceReadout");
			if(die != null) {
				Log.i(TAG, "onFaceReadout [" + die.getAddress() + "=" + faceData.face + "]");
			}
			for(YahtzeeDiceListener listener : responseListeners) {
				listener.onFaceReadout(die, faceData, exception);
			}
		}
		
		@Override
		public void onTapReadout(Die die, TapData tapData, Exception exception) {
			Log.i(TAG, "onTapReadout");
			if(die != null) {
				Log.i(TAG, "onTapReadout [" + die.getAddress() + "={" + tapData.x + "," + tapData.y + "," + tapData.z + "}]");
			}
			for(YahtzeeDiceListener listener : responseListeners) {
				listener.onTapReadout(die, tapData, exception);
			}
		}
	};
	
	/**
	 * Returns list of connected dice.
	 * 
	 * @return List of dices.
	 */
	public List<Die> getDices() {
		// A copy is returned, so callers can iterate it while connection callbacks change the map.
		return new ArrayList<Die>(dices.values());
	}
	
	/**
	 * Sets maximum dices limit.
	 * 
	 * @param count Desired limit.
	 */
	public void setMaxDices(int count) {
		this.maxDices = count;
	}
	
	/**
	 * Blink given face with provided parameters.
	 * 
	 * @param die Performing die.
	 * @param face Desired face.
	 * @param duration Animation duration.
	 * @param interval Interval.
	 * @param fadeTime Fade between on/off.
	 * @param repetitions Amount of repetitions.
	 * @param startDelay Animation start delay.
	 * @param endDelay Animation end delay.
	 * @param delayBetweenLeds Delay between consecutive LEDs
	 */
	public void blinkDie(Die die, int face, int duration, int interval, int fadeTime, int repetitions, int startDelay, int endDelay, int delayBetweenLeds) {
		int ledMask = getLedFaceMask(face);
		DiceController.runBlinkAnimation(die, ledMask, duration, interval, fadeTime, repetitions, startDelay, endDelay, delayBetweenLeds);
	}
	
	/**
	 * Blink given face with provided parameters on ALL connected dices.
	 * 
	 * @param face Desired face.
	 * @param duration Animation duration.
	 * @param interval Interval.
	 * @param fadeTime Fade between on/off.
	 * @param repetitions Amount of repetitions.
	 * @param startDelay Animation start delay.
	 * @param endDelay Animation end delay.
	 * @param delayBetweenLeds Delay between consecutive LEDs
	 */
	public void blinkAllDices(int face, int duration, int interval, int fadeTime, int repetitions, int startDelay, int endDelay, int delayBetweenLeds) {
		for(Die die : getDices()) {
			blinkDie(die, face, duration, interval, fadeTime, repetitions, startDelay, endDelay, delayBetweenLeds);
		}
	}
	
	/**
	 * Fade given face with provided parameters.
	 * 
	 * @param die Performing die.
	 * @param face Desired face.
	 * @param pauseOn On pause.
	 * @param pauseOff Off pause.
	 * @param fadeTime Fade between on/off.
	 * @param repetitions Amount of repetitions.
	 * @param startDelay Animation start delay.
	 * @param endDelay Animation end delay.
	 * @param delayBetweenLeds Delay between consecutive LEDs
	 */
	public void fadeDie(Die die, int face, int pauseOn, int pauseOff, int fadeTime, int repetitions, int startDelay, int endDelay, int delayBetweenLeds) {
		int ledMask = getLedFaceMask(face);
		DiceController.runFadeAnimation(die, ledMask, pauseOn, pauseOff, fadeTime, repetitions, startDelay, endDelay, delayBetweenLeds);
	}
	
	/**
	 * Fade given face with provided parameters on ALL connected dices.
	 * 
	 * @param face Desired face.
	 * @param pauseOn On pause.
	 * @param pauseOff Off pause.
	 * @param fadeTime Fade between on/off.
	 * @param repetitions Amount of repetitions.
	 * @param startDelay Animation start delay.
	 * @param endDelay Animation end delay.
	 * @param delayBetweenLeds Delay between consecutive LEDs
	 */
	public void fadeAllDices(int face, int pauseOn, int pauseOff, int fadeTime, int repetitions, int startDelay, int endDelay, int delayBetweenLeds) {
		for(Die die : getDices()) {
			fadeDie(die, face, pauseOn, pauseOff, fadeTime, repetitions, startDelay, endDelay, delayBetweenLeds);
		}
	}
	
	/**
	 * Do given LED animation on ALL connected dices.
	 */
	public void standardLedAllDices(int face, int duration, Constants.LedAnimationType type) {
		for(Die die : getDices()) {
			DiceController.runStandardAnimation(die, getLedFaceMask(face), duration, type);
		}
	}
	
	/**
	 * Returns mask created for SDK containing face data.
	 */
	private int getLedFaceMask(int face) {
		// Faces outside 1 to 6 keep LED_ALL, which sets every bit of the mask.
		int ledMask = Constants.LedFace.LED_ALL;
		
		switch(face) {
			// Each face maps to one bit, 1 << (face - 1); for example face 4 gives 8.
			case 1: ledMask = Constants.LedFace.LED_1; break;
			case 2: ledMask = Constants.LedFace.LED_2; break;
			case 3: ledMask = Constants.LedFace.LED_3; break;
			case 4: ledMask = Constants.LedFace.LED_4; break;
			case 5: ledMask = Constants.LedFace.LED_5; break;
			case 6: ledMask = Constants.LedFace.LED_6; break;
		}
		
		return ledMask;
	}
}
