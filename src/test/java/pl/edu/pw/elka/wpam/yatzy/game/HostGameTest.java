/*
 * Runs the Bluetooth host flow from lobby to final results. HostHotSeatGameActivity asks to be
 * made discoverable, listens, lists the players who join, then starts HostGameActivity with their
 * names and addresses. The host and one remote player then play every combination in turn. The
 * remote player is a PhoneStandIn that sends Message codes with send and waits for the host's
 * messages with expect. ShadowListeningAdapter is installed so the lobby's listening can be
 * observed through PhoneStandIn.lobbyListens. The second test turns Bluetooth support off and
 * checks that each of three phone screens shows the same error and finishes when the dialog is
 * cancelled.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.Waiting;
import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.game.client.Message;
import pl.edu.pw.elka.wpam.yatzy.hotseat.HostHotSeatGameActivity;
import pl.edu.pw.elka.wpam.yatzy.hotseat.JoinGameActivity;
import pl.edu.pw.elka.wpam.yatzy.standin.PhoneStandIn;
import pl.edu.pw.elka.wpam.yatzy.standin.ShadowListeningAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowListeningAdapter.class)
public class HostGameTest {

	@Test
	public void theHostGathersPlayersAndDrivesTheirTurns() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter must be enabled and named. "Host" is the name the remote player later
		// receives in GAME_START and NEXT_TURN.
		shadowOf(adapter).setEnabled(true);
		adapter.setName("Host");
		ActivityController<HostHotSeatGameActivity> lobbyScreen = Robolectric.buildActivity(HostHotSeatGameActivity.class).setup();
		HostHotSeatGameActivity lobby = lobbyScreen.get();
		Intent discoverable = shadowOf(lobby).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		Button start = lobby.findViewById(R.id.hot_seat_game_start_button);
		// Start stays disabled until a player has joined.
		assertFalse(start.isEnabled());
		// For a discoverability request, Android returns the granted duration in seconds as the
		// result code, so 300 means the request was accepted.
		shadowOf(lobby).receiveResult(discoverable, 300, null);
		// The lobby comes back to the front: it asks again and goes on listening.
		lobbyScreen.pause().stop().restart().start().resume();
		Intent again = shadowOf(lobby).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, again.getAction());
		shadowOf(lobby).receiveResult(again, 300, null);

		PhoneStandIn bob = new PhoneStandIn("00:11:22:33:55:01", "Bob");
		// Bob joins only once the lobby listens for connections.
		Waiting.until("the lobby to listen", PhoneStandIn::lobbyListens);
		bob.join();
		ListView players = lobby.findViewById(R.id.hot_seat_game_player_list);
		Waiting.until("Bob in the lobby", start::isEnabled);
		assertEquals(1, players.getAdapter().getCount());
		assertEquals("Bob", players.getAdapter().getItem(0));
		LocalGameTest.click(start);
		Intent gameIntent = shadowOf(lobby).getNextStartedActivity();
		// The lobby hands the joined players' names and MAC addresses to the game as two lists in
		// the same order, then finishes itself.
		assertEquals(Arrays.asList("Bob"), gameIntent.getStringArrayListExtra("playerNames"));
		assertEquals(Arrays.asList("00:11:22:33:55:01"), gameIntent.getStringArrayListExtra(HostHotSeatGameActivity.EXTRA_PLAYER_MACS));
		assertTrue(lobby.isFinishing());

		ActivityController<HostGameActivity> controller = Robolectric.buildActivity(HostGameActivity.class, gameIntent).setup();
		HostGameActivity game = controller.get();
		// Setting up the game screen sends GAME_START and then NEXT_TURN, both naming the host,
		// who plays first.
		assertEquals("Host", bob.expect(Message.Code.GAME_START).getData());
		assertEquals("Host", bob.expect(Message.Code.NEXT_TURN).getData());

		// In each round the host rolls on screen and scores the round's combination, then Bob
		// plays over messages. COMBINATION_VIEWS follows Combinations.ALL, so in round i both
		// players score the same combination.
		for (int round = 0; round < Combinations.ALL.size(); round++) {
			LocalGameTest.rollAll(game);
			LocalGameTest.click(game.findViewById(LocalGameTest.COMBINATION_VIEWS[round]));
			assertEquals("Bob", bob.expect(Message.Code.NEXT_TURN).getData());
			// Bob's turn is announced by NEXT_TURN followed by YOUR_TURN, both carrying his name.
			assertEquals("Bob", bob.expect(Message.Code.YOUR_TURN).getData());
			for (int die = 0; die < 5; die++) {
				bob.send(Message.Code.MANUAL_ROLL, null);
				// Each MANUAL_ROLL is answered by a ROLL carrying the face number. That face must
				// match die `die` in the host's model, because dice fill in order.
				int face = Integer.parseInt(bob.expect(Message.Code.ROLL).getData());
				assertEquals(DiceFace.values()[face], game.gameModel.getDice(die).getRolledFace());
			}
			if (round == 0) {
				// The malformed "x true" must not disturb the game. "0 true" then holds die 0.
				bob.send(Message.Code.HOLD, "x true");
				bob.send(Message.Code.HOLD, "0 true");
				assertTrue(game.gameModel.getDice(0).isHolded());
				DiceFace held = game.gameModel.getDice(0).getRolledFace();
				// The "x" entry is skipped, so dice 1 to 4 are cleared and only held die 0 stays
				// rolled, leaving a count of 1.
				bob.send(Message.Code.RE_ROLL, "1 2 x 3 4");
				assertEquals(1, (int) game.gameModel.getCurrentRoll().getRolledCount());
				for (int die = 1; die < 5; die++) {
					bob.send(Message.Code.MANUAL_ROLL, null);
					bob.expect(Message.Code.ROLL);
				}
				assertEquals(held, game.gameModel.getDice(0).getRolledFace());
			}
			// Points are computed from the roll before it is sent, so Bob's board entry can be
			// checked against them.
			int points = Combinations.COMBINATIONS_MAP.get(Combinations.ALL.get(round)).getPoints(game.gameModel.getCurrentRoll());
			bob.send(Message.Code.COMBINATION, Combinations.ALL.get(round));
			// Bob sits at index 1 of players, after the host at index 0.
			assertEquals(Integer.valueOf(points), game.players.get(1).getBoard().getCombinations().get(Combinations.ALL.get(round)));
			// Bob's last combination ends the game, so no NEXT_TURN for the host follows it.
			if (round < Combinations.ALL.size() - 1) {
				assertEquals("Host", bob.expect(Message.Code.NEXT_TURN).getData());
			}
		}
		String results = bob.expect(Message.Code.SHOW_RESULTS).getData();
		assertTrue(results.contains("Host") && results.contains("Bob"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		bob.send(Message.Code.LEAVE_GAME, "Bob");
		// LEAVE_GAME removes Bob, leaves only the host and announces the departure in a toast.
		assertEquals(1, game.players.size());
		assertEquals("Bob left the game", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
		// Destroying the host screen sends GAME_TERMINATE to the remote player.
		bob.expect(Message.Code.GAME_TERMINATE);
	}

	@Test
	public void withoutBluetoothThePhoneScreensShowTheErrorAndClose() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Intent game = new Intent().putStringArrayListExtra("playerNames", new ArrayList<>(Arrays.asList("Bob")))
				.putStringArrayListExtra(HostHotSeatGameActivity.EXTRA_PLAYER_MACS, new ArrayList<>(Arrays.asList("00:11:22:33:55:02")));
		// The three screens are the host lobby, the host game, which needs its name and MAC
		// extras, and the join screen.
		for (ActivityController<? extends Activity> screen : Arrays.asList(Robolectric.buildActivity(HostHotSeatGameActivity.class),
				Robolectric.buildActivity(HostGameActivity.class, game), Robolectric.buildActivity(JoinGameActivity.class))) {
			Activity activity = screen.setup().get();
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.host_game_bluetooth_device_error_message), shadowOf(error).getMessage().toString());
			// Cancelling the dialog is what must close the screen. Idling lets the cancel handling
			// run first.
			error.cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			// Each screen is torn down before the next one is built.
			screen.pause().stop().destroy();
		}
	}
}
