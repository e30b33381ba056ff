package pl.edu.pw.elka.wpam.yatzy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import us.nortera.android.sdk.DiceConnectionListener;
import us.nortera.android.sdk.DiceScanningListener;
import us.nortera.android.sdk.Die;

/**
 * Class that simulates dices. 
 */
public class DiceSimulator extends DiceHelper implements Runnable {
	
	/** interval for real dice simulation */
	protected static final int ROLL_EVENT_INTERVAL = 1000;
	
	/** random variable for dice simulation */
	protected final Random random = new Random(System.currentTimeMillis());

	/** generate action automatically or wait for thru application */
	private boolean automaticEvents;
	
	/** thread responsible for randomly generated events */
	private Thread automaticRollingThread;
	
	/** indicates whether rolling thread is working */
	private volatile boolean automaticThreadRunning;
	
	/**
	 * Constructor.
	 * 
	 * @param ctx Master context.
	 * @param automaticEvents Automatic event generation.
	 */
	public DiceSimulator(Context ctx, boolean automaticEvents) {
		super(ctx);
		this.automaticEvents = automaticEvents;
		// A Java Thread can be started only once, so startRolling makes a new one once this one
		// has ended.
		this.automaticRollingThread = new Thread(this);
		this.automaticThreadRunning = false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// The flag is set by startRolling, so a stopRolling call made before the thread actually
		// starts still holds.
		int i = 0;
		while(automaticThreadRunning) {
			RandEvent event = RandEvent.values()[random.nextInt(RandEvent.values().length)];
			
			// only every fifth event is random, the rest are rolls
			if(i++%5 == 0) {
			} else {
				event = RandEvent.ROLL;
			}
			
			Log.d(TAG, "New simulated event = " + event);
			manualEvent(event.name());
			
			try {
				// The interrupt is swallowed, so the loop ends only when automaticThreadRunning is
				// cleared, after at most about one interval.
				Thread.sleep(ROLL_EVENT_INTERVAL);
			} catch(InterruptedException e) {
			}
		}
	}

	@Override
	public synchronized void connect(DiceScanningListener scanningListenter, DiceConnectionListener connectionListenter) {
		this.scanningListenter = scanningListenter;
		this.connectionListenter = connectionListenter;
		startRolling();
	}
	
	@Override
	public synchronized void disconnect() {
		this.scanningListenter = null;
		this.connectionListenter = null;
		stopRolling();
	}
	
	/**
	 * Starts rolling thread.
	 */
	private void startRolling() {
		if(automaticEvents) {
			automaticThreadRunning = true;
			if(!automaticRollingThread.isAlive()) {
				automaticRollingThread = new Thread(this);
				automaticRollingThread.start();
			}
		}
	}
	
	/**
	 * Set rolling thread to stop running.
	 */
	private void stopRolling() {
		if(automaticEvents && !automaticRollingThread.isInterrupted())
			automaticThreadRunning = false;
	}
	
	@Override
	public void manualRoll() {
		// Unlike the parent, this rolls even while simulated dice are stored, since none of them
		// are physical.
		responseAdapter.onRoll(null, createRandomRollFace(), null);
	}
	
	/**
	 * Registers a simulated die under the next free id and notifies the scanning listener.
	 */
	@Override
	public void onNewDie(Die die) {
		List<Integer> ids = new ArrayList<Integer>();
		for(String key : dices.keySet()) {
			ids.add(Integer.parseInt(key));
		}
		// Keys are decimal strings of increasing integers. For example keys "1" and "3" give "4",
		// and an empty map gives "1". Every key must parse as an integer.
		String id = "" + (((!ids.isEmpty()) ? Collections.max(ids) : 0) + 1);
		dices.put(id, die);

		if(scanningListenter != null) {
			scanningListenter.onNewDie(die);
		}
	}

	/**
	 * Forwards the event to the scanning listener.
	 */
	@Override
	public void onScanFailed() {
		if(scanningListenter != null) {
			scanningListenter.onScanFailed();
		}
	}
	
	/**
	 * Forwards the event to the scanning listener.
	 */
	@Override
	public void onScanFinished() {
		if(scanningListenter != null) {
			scanningListenter.onScanFinished();
		}
	}
	
	/**
	 * Forwards the event to the scanning listener.
	 */
	@Override
	public void onScanStarted() {
		if(scanningListenter != null) {
			scanningListenter.onScanStarted();
		}
	}

	/**
	 * Forwards the event to the connection listener.
	 */
	@Override
	public void onConnectionEstablished(Die die) {
		if(connectionListenter != null) {
			connectionListenter.onConnectionEstablished(die);
		}
	}

	/**
	 * Removes one simulated die and forwards the event to the connection listener.
	 */
	@Override
	public void onConnectionFailed(Die die, Exception exception) {
		if(!dices.isEmpty()) {
			// Removes whichever key the HashMap iterates first, not the die passed in, which is
			// null for simulated events.
			dices.remove(dices.keySet().iterator().next());
		}

		if(connectionListenter != null) {
			connectionListenter.onConnectionFailed(die, exception);
		}
	}

	/**
	 * Removes one simulated die and forwards the event to the connection listener.
	 */
	@Override
	public void onConnectionLost(Die die) {
		if(!dices.isEmpty()) {
			dices.remove(dices.keySet().iterator().next());
		}

		if(connectionListenter != null) {
			connectionListenter.onConnectionLost(die);
		}
	}
	
	/**
	 * Returns list of generated events.
	 * 
	 * @return Event list.
	 */
	public static String[] getRadnEventValues() {
		List<String> list = new ArrayList<String>();
		for(RandEvent event : RandEvent.values()) {
			list.add(event.name());
		}
		
		return list.toArray(new String[0]);
	}
	
	/**
	 * Perform manually generated event.
	 */
	public synchronized void manualEvent(String name) {
		RandEvent event = RandEvent.valueOf(name);
		switch(event) {
			// Simulated connection events pass a null die, so connection listeners must accept
			// null.
			case CONNECTION_ESTABLISHED: onConnectionEstablished(null);
										 break;
			case CONNECTION_FAILED: onConnectionFailed(null, null);
									break;
			case CONNECTION_LOST: onConnectionLost(null);
								  break;
			case NEW_DIE: onNewDie(null);
						  break;
			case ROLL: manualRoll();
					   break;
			case SCAN_FAILED: onScanFailed();
							  break;
			case SCAN_FINISHED: onScanFinished();
								break;
			case SCAN_STARTED: onScanStarted();
							   break;
		}
	}
	
	
	/**
	 * All possible generated events.
	 */
	private enum RandEvent {
		ROLL,
		NEW_DIE,
		SCAN_FAILED,
		SCAN_FINISHED,
		SCAN_STARTED,
		CONNECTION_ESTABLISHED,
		CONNECTION_FAILED,
		CONNECTION_LOST
	}
}
