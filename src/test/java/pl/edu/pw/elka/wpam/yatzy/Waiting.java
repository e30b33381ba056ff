/*
 * Test helper that polls a condition while running queued main-looper tasks, so results posted by
 * background threads show up.
 */
package pl.edu.pw.elka.wpam.yatzy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until what other threads do has happened. */
public class Waiting {

	public static void until(String what, BooleanSupplier done) {
		// Gives up after 15 seconds of wall-clock time with an AssertionError naming what was
		// awaited.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs any tasks queued by whatever made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
