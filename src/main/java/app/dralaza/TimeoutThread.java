package app.dralaza;

import us.nortera.android.sdk.DiceLog;

/**
 * TimeoutThread is a convenient way to use Java Thread routine for timeout
 * operations. Every TimeoutThread has its own timer and should not be used
 * sharply.
 */
public class TimeoutThread extends ListenerThread {
	private static String TAG = TimeoutThread.class.getSimpleName();

    public TimeoutThread(long delayMs, TimeoutListener listener) {
        super(TAG, delayMs, listener);
	}

	/**
	 * Fires once after delayMs. If interrupted first, the listener is never called.
	 */
	public void run() {
		try {
			sleep(delayMs);
			if (listener != null) {
                DiceLog.debug(TAG, "Time out!");
				// Runs on this timer thread, so the listener has to synchronize its own state.
				listener.onTimeout();
			}
		} catch (InterruptedException e) {
            DiceLog.verbose(TAG, "Interrupted.");
		}
	}
	
	public void interrupt() {
        DiceLog.debug(TAG, "interrupting.");
		super.interrupt();
	}
	
}
