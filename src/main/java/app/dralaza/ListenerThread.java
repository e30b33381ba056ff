/*
 * Base for helper threads that wait delayMs and then call back a TimeoutListener; each subclass
 * supplies the run that does the waiting and calling.
 */
package app.dralaza;

import us.nortera.android.sdk.DiceLog;

abstract class ListenerThread extends Thread {

	private static String TAG;

    long delayMs;
    TimeoutListener listener;

    ListenerThread(String threadName, long delayInMs,
                   TimeoutListener timeoutListener) {
		super(threadName);
		
		delayMs = delayInMs;
		listener = timeoutListener;
	}

	@Override
	public abstract void run();
	
	public void interrupt() {
        DiceLog.debug(TAG, "interrupting.");
		super.interrupt();
	}
}
