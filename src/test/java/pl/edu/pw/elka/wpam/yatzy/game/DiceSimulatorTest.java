/*
 * Tests DiceSimulator in its two modes. With false as the second constructor argument, event names
 * given to manualEvent become callbacks on the game. With true, connect starts a stream of roll
 * events that disconnect stops. The first test builds a two-player LocalHostGameActivity through
 * LocalGameTest.start and passes it as the response listener and as both connect arguments, then
 * idles the main looper after each event so posted work runs before the assertions. The second
 * test counts rolls from its listener in an AtomicInteger and uses Waiting.until and fixed sleeps
 * to tell when events flow and when they stop.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import pl.edu.pw.elka.wpam.yatzy.DiceSimulator;
import pl.edu.pw.elka.wpam.yatzy.Waiting;
import pl.edu.pw.elka.wpam.yatzy.interfaces.YahtzeeDiceListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;

@RunWith(RobolectricTestRunner.class)
public class DiceSimulatorTest {

	@Test
	public void namedEventsReachTheGame() {
		LocalHostGameActivity game = LocalGameTest.start("Ann", "Bob");
		DiceSimulator simulator = new DiceSimulator(game, false);
		simulator.addYahtzeeResposneListener(game);
		simulator.connect(game, game);

		simulator.manualEvent("ROLL");
		shadowOf(Looper.getMainLooper()).idle();
		// One ROLL event fills one die, so the rolled count of the fresh roll goes from 0 to 1.
		assertEquals(1, (int) game.gameModel.getCurrentRoll().getRolledCount());
		simulator.manualEvent("CONNECTION_ESTABLISHED");
		shadowOf(Looper.getMainLooper()).idle();
		// Once the dice report a connection, the game hides its manual roll button.
		assertEquals(View.GONE, game.manualRandButton.getVisibility());
		// Without dice searched for, a first failure already asks about rolling on the screen.
		simulator.manualEvent("SCAN_FAILED");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void connectingStartsAutomaticEventsAndDisconnectingStopsThem() throws InterruptedException {
		AtomicInteger rolls = new AtomicInteger();
		// No game is given here; connect alone must start the automatic events.
		DiceSimulator simulator = new DiceSimulator(null, true);
		simulator.addYahtzeeResposneListener(new YahtzeeDiceListener() {
			@Override
			public void onTapReadout(Die die, TapData tapData, Exception e) {
			}

			@Override
			public void onRoll(Die die, RollData rollData, Exception error) {
				// Every simulated face is checked to lie in 1 to 6 before the roll is counted.
				assertTrue(rollData.face >= 1 && rollData.face <= 6);
				rolls.incrementAndGet();
			}

			@Override
			public void onFaceReadout(Die die, FaceData faceData, Exception error) {
			}
		});
		simulator.connect(null, null);
		Waiting.until("a simulated roll", () -> rolls.get() > 0);
		simulator.disconnect();
		// The first sleep lets a roll already under way land after disconnect. The count taken
		// then must stay fixed over the next 2.2 seconds, which shows no new events are produced.
		Thread.sleep(1200);
		int stopped = rolls.get();
		Thread.sleep(2200);
		assertEquals(stopped, rolls.get());

		// Connecting again starts the events again.
		simulator.connect(null, null);
		// Passing the stopped count shows that connect restarts events after a disconnect. The
		// final disconnect stops them again before the test ends.
		Waiting.until("another simulated roll", () -> rolls.get() > stopped);
		simulator.disconnect();
	}
}
