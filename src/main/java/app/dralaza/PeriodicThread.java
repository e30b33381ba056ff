/*
 * Timer that waits delayMs once, then calls the listener's onTimeout every intervalMs until
 * interrupted. With a 100 ms delay and a 500 ms interval, the calls come at about 100, 600 and
 * 1100 ms, each later by the time the previous call took.
 */
package app.dralaza;

import us.nortera.android.sdk.DiceLog;

public class PeriodicThread extends ListenerThread {

    private static String TAG = PeriodicThread.class.getSimpleName();
    private long intervalMs;

    public PeriodicThread(long delayMs, TimeoutListener listener, long intervalMs) {
        super(TAG, delayMs, listener);
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        try {
            sleep(delayMs);
        } catch (InterruptedException e) {
            DiceLog.verbose(TAG, "Interrupted.");
            return;
        }
        try {
            while (listener != null) {
                listener.onTimeout();
                sleep(intervalMs);
            }
            DiceLog.debug(TAG, "Listener is null. Stopping.");
        } catch (InterruptedException e) {
            DiceLog.error(TAG, "Interrupted.");
        }
    }

    public void interrupt() {
        DiceLog.debug(TAG, "interrupting.");
        super.interrupt();
    }

}
