/*
 * Tests DiceController's connection to one die, with ShadowRfcommDevice installed and a DieStandIn
 * on the die's end of the link. connect initialises BluetoothManipulator and DiceController with
 * KEY, registers the shared listeners and connects a Die built from the DieStandIn's device. The
 * listeners append to copy-on-write lists, which the test thread reads while callbacks add to
 * them. The first test lets the die refuse authentication. The second holds the verdict, sends a
 * version query in its place and then subscribes to rolls. After each test, disconnect closes
 * every die and unregisters both listeners from the static DiceController so none carry into the
 * next test.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dralaza.QueryPacket;
import pl.edu.pw.elka.wpam.yatzy.Waiting;
import pl.edu.pw.elka.wpam.yatzy.standin.DieStandIn;
import pl.edu.pw.elka.wpam.yatzy.standin.ShadowRfcommDevice;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;
import us.nortera.android.sdk.responsedata.RollData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class DiceControllerTest {
	private static final int[] KEY = {0, 0, 0, 0, 0, 0, 0, 0};

	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<Exception> failures = new CopyOnWriteArrayList<>();
	private final List<RollData> rolls = new CopyOnWriteArrayList<>();

	private final DiceConnectionListener connections = new DiceConnectionListener() {
		@Override
		public void onConnectionFailed(Die die, Exception exception) {
			events.add("failed " + die.getAddress());
			failures.add(exception);
		}

		@Override
		public void onConnectionEstablished(Die die) {
			events.add("established " + die.getAddress());
		}

		@Override
		public void onConnectionLost(Die die) {
			events.add("lost " + die.getAddress());
		}
	};

	private final DiceResponseListener responses = new DiceResponseAdapter() {
		@Override
		public void onRoll(Die die, RollData data, Exception e) {
			rolls.add(data);
		}
	};

	@After
	public void disconnect() {
		DiceController.disconnectAllDice();
		DiceController.unregisterDiceConnectionListener(connections);
		DiceController.unregisterDiceResponseListener(responses);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private Die connect(DieStandIn standIn) {
		BluetoothManipulator.initiate(RuntimeEnvironment.getApplication());
		DiceController.initiate(KEY);
		DiceController.registerDiceConnectionListener(connections);
		DiceController.registerDiceResponseListener(responses);
		Die die = new Die(standIn.getDevice(), (short) -40);
		DiceController.connect(die);
		return die;
	}

	@Test
	public void aRefusedDieIsDisconnectedWithAFailure() {
		DieStandIn standIn = new DieStandIn("00:11:22:33:44:01");
		connect(standIn);
		Waiting.until("the refusal", () -> !failures.isEmpty());

		// The controller must answer the die's challenge with ChallengeCipher's response for KEY.
		// Each of the eight values must match the written byte in the same place, and masking with
		// 0xFF compares them as unsigned.
		int[] expected = ChallengeCipher.computeResponse(KEY, standIn.getChallenge());
		byte[] written = standIn.keys.get(0);
		assertEquals(8, written.length);
		for (int i = 0; i < 8; i++) {
			assertEquals(expected[i] & 0xFF, written[i] & 0xFF);
		}
		assertTrue(failures.get(0) instanceof AuthenticationException);
		// A refused die is disconnected by the controller itself.
		assertFalse(standIn.isConnected());
		// The die's end of the closed socket goes quiet, which the app's reader sees within three
		// seconds: a die the app disconnected itself is not reported lost.
		Waiting.until("the die's side to close", () -> !standIn.isListening());
		sleep(3500);
		// Only the failure is recorded, with no established event.
		assertEquals(List.of("failed 00:11:22:33:44:01"), events);
	}

	@Test
	public void behindTheCheckRollsReachTheListeners() {
		DieStandIn standIn = new DieStandIn("00:11:22:33:44:02");
		// holdAuthentication keeps the die from giving its verdict, so the query sent below
		// completes the connection.
		standIn.holdAuthentication();
		Die die = connect(standIn);
		Waiting.until("the key", () -> !standIn.keys.isEmpty());

		// What a good verdict sends.
		DiceController.sendPacket(new QueryPacket(ProtocolCodes.VERSION_INFO), die);
		// The die's version answer leads to the established event and sets the software version,
		// with build 7 here.
		Waiting.until("the connection", () -> events.contains("established 00:11:22:33:44:02"));
		assertEquals(7, die.getSoftwareVersion().getBuild());

		DiceController.subscribeRolls(die);
		// The roll waits for the ROLL subscription to reach the die.
		Waiting.until("the subscription", () -> standIn.subscriptions.contains(ProtocolCodes.ROLL));
		standIn.roll(4);
		Waiting.until("the roll", () -> !rolls.isEmpty());
		assertEquals(4, rolls.get(0).face);
		// No failure was reported at any point in the connection.
		assertTrue(failures.isEmpty());

		// Stopping the die's reader from this thread leaves this thread uninterrupted.
		DiceController.disconnectDie(die);
		assertFalse(Thread.interrupted());
	}
}
