package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dralaza.QueryPacket;
import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.Waiting;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.standin.DieStandIn;
import pl.edu.pw.elka.wpam.yatzy.standin.ShadowRfcommDevice;
import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceScanningAdapter;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class DiceGameTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<LocalHostGameActivity> controller;

	private LocalHostGameActivity start(boolean tapHold) {
		// commit writes the settings at once, before the activity is built and reads them.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_search_dice", true)
				.putBoolean("pref_dice_tap_hold", tapHold).commit();
		Intent intent = new Intent().putStringArrayListExtra("playerNames", new ArrayList<>(Arrays.asList("Ann", "Bob")));
		controller = Robolectric.buildActivity(LocalHostGameActivity.class, intent).setup();
		return controller.get();
	}

	/** The die SDK keeps the adapter of the first test that used it; both follow the switch. */
	private static void setBluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		// The field is read by name, so renaming it in BluetoothManipulator breaks this test.
		shadowOf((BluetoothAdapter) ReflectionHelpers.getStaticField(BluetoothManipulator.class, "bluetoothAdapter")).setEnabled(on);
	}

	@After
	public void stop() {
		// Every test must call start, because this uses the controller that start sets.
		controller.pause().stop().destroy();
	}

	@Test
	public void refusedDiceLeadToTheQuestionOfRollingOnScreen() {
		setBluetooth(false);
		LocalHostGameActivity game = start(false);
		// With Bluetooth off, the game asks the system to enable it, and the manual roll button
		// stays hidden.
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		assertEquals(View.GONE, game.manualRandButton.getVisibility());
		// The system's question pauses the game; Bluetooth is on when it resumes.
		controller.pause();
		setBluetooth(true);
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
		controller.resume();

		DieStandIn die = new DieStandIn("00:11:22:33:44:10");
		// Each refused attempt costs one from the counter: after n keys it is SCAN_FAILURE_LIMIT −
		// n. The question appears only once it reaches 0.
		for (int failures = 1; failures <= LocalHostGameActivity.SCAN_FAILURE_LIMIT; failures++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			int keys = failures;
			// keys counts every key the die was sent, one per attempt.
			die.announce(context);
			Waiting.until("a refusal", () -> die.keys.size() == keys && !die.isConnected()
					&& game.scanFailureCounter == LocalHostGameActivity.SCAN_FAILURE_LIMIT - keys);
		}
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		// Negative keeps waiting for dice, so the manual roll button stays hidden.
		LocalGameTest.click(question.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(View.GONE, game.manualRandButton.getVisibility());

		// Scanning goes on: the die is found again, refused again, and the question comes back.
		die.announce(context);
		Waiting.until("another question", () -> ShadowAlertDialog.getLatestAlertDialog() != question
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		// Positive means rolling on the screen, which shows the manual roll button.
		LocalGameTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(View.VISIBLE, game.manualRandButton.getVisibility());
		// The loop's keys plus one more from the last announce; 3 holds when SCAN_FAILURE_LIMIT is
		// 2.
		assertEquals(3, die.keys.size());
	}

	@Test
	public void behindTheCheckTheDieRollsTapsAndLightsTheGame() {
		setBluetooth(true);
		LocalHostGameActivity game = start(true);
		List<Die> found = new CopyOnWriteArrayList<>();
		DiceScanningAdapter finder = new DiceScanningAdapter() {
			@Override
			public void onNewDie(Die die) {
				found.add(die);
			}
		};
		BluetoothManipulator.registerDiceScanningListener(finder);
		DieStandIn stand = new DieStandIn("00:11:22:33:44:11");
		stand.holdAuthentication();
		stand.announce(context);
		// A key arriving shows that the die was connected and challenged.
		Waiting.until("the key", () -> !stand.keys.isEmpty());
		// The run begins behind the check, with what a good verdict sends.
		DiceController.sendPacket(new QueryPacket(ProtocolCodes.VERSION_INFO), found.get(0));
		BluetoothManipulator.unregisterDiceScanningListener(finder);
		Waiting.until("the subscriptions", () -> stand.subscriptions.containsAll(Arrays.asList(
				ProtocolCodes.ROLL, ProtocolCodes.FACE, ProtocolCodes.TAP)));
		assertEquals(1, game.diceHelper.getDices().size());
		assertEquals(View.GONE, game.manualRandButton.getVisibility());
		// A tap before any face is known holds nothing, and the rolls still come.
		stand.tap();

		for (int rolled = 1; rolled <= 5; rolled++) {
			int count = rolled;
			// Rolls 1, 2, 3, 4 and then 3, so die 3 shows FOUR and die 4 shows THREE.
			stand.roll(count == 5 ? 3 : count);
			Waiting.until("a roll", () -> game.gameModel.getCurrentRoll().getRolledCount() == count);
		}
		assertEquals(DiceFace.FOUR, game.gameModel.getDice(3).getRolledFace());
		assertEquals(DiceFace.THREE, game.gameModel.getDice(4).getRolledFace());

		// Face three is up: a tap holds the third die, another releases it, each with a blink.
		int lit = stand.animations.size();
		stand.tap();
		Waiting.until("a hold", () -> game.gameModel.getDice(2).isHolded());
		// Mask 4 is bit 2, the third face. A blink's 3 frames plus the end frame give 4.
		Waiting.until("a blink", () -> lastAnimation(stand, lit, 4, 4));
		int held = stand.animations.size();
		stand.tap();
		Waiting.until("a release", () -> !game.gameModel.getDice(2).isHolded());
		Waiting.until("a blink", () -> lastAnimation(stand, held, 4, 4));

		// Face six up: a tap rerolls the free dice.
		stand.roll(6);
		// The tap's effect depends on the face that is up, so this waits until face 6 is seen.
		Waiting.until("the face", () -> game.currentUpFaces.containsValue(6));
		stand.tap();
		// A reroll brings the rolled count back to 0.
		Waiting.until("a reroll", () -> game.gameModel.getCurrentRoll().getRolledCount() == 0);

		for (int rolled = 1; rolled <= 5; rolled++) {
			int count = rolled;
			stand.roll(2);
			Waiting.until("a roll", () -> game.gameModel.getCurrentRoll().getRolledCount() == count);
		}
		// The next player's turn fades the second face.
		int chosen = stand.animations.size();
		LocalGameTest.click(game.findViewById(R.id.view_board_upper_twos));
		assertEquals("Bob", game.gameModel.getCurrentPlayerName());
		// Mask 2 is bit 1, the second face. A fade's 4 frames plus the end frame give 5.
		Waiting.until("a fade", () -> lastAnimation(stand, chosen, 2, 5));

		// The last die lost: the game asks whether to roll on the screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		stand.switchOff();
		Waiting.until("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The lost die is gone from diceHelper by the time the question shows.
		assertTrue(game.diceHelper.getDices().isEmpty());
	}

	@Test
	public void aScanStartedAgainKeepsFindingDice() {
		setBluetooth(true);
		LocalHostGameActivity game = start(false);
		// The scan starts again while one runs, as after a die fails to connect; the end of the
		// cancelled one comes late, and is no failure of the running one.
		BluetoothManipulator.startScan();
		// The cancelled discovery's late finish must leave the failure counter full.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocalHostGameActivity.SCAN_FAILURE_LIMIT, game.scanFailureCounter);
		DieStandIn die = new DieStandIn("00:11:22:33:44:12");
		die.announce(context);
		Waiting.until("the die to be asked for its key", () -> !die.keys.isEmpty());
	}

	/** Whether the die was told, after the first skipped animations, to light mask in frames frames. */
	private static boolean lastAnimation(DieStandIn die, int skipped, int mask, int frames) {
		// Every animation from index skipped onward is searched, not only the last one.
		for (int i = skipped; i < die.animations.size(); i++) {
			DieStandIn.Animation animation = die.animations.get(i);
			if (animation.mask == mask && animation.frames.size() == frames) {
				return true;
			}
		}
		return false;
	}
}
