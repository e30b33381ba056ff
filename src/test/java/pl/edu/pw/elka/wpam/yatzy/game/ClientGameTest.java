package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.Waiting;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothHostThread;
import pl.edu.pw.elka.wpam.yatzy.game.client.Message;
import pl.edu.pw.elka.wpam.yatzy.hotseat.JoinGameActivity;
import pl.edu.pw.elka.wpam.yatzy.standin.PhoneStandIn;
import pl.edu.pw.elka.wpam.yatzy.standin.ShadowRfcommDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class ClientGameTest {

	/**
	 * One manual roll: the click must reach the host as MANUAL_ROLL before the host answers with a
	 * ROLL carrying the face.
	 */
	private static void roll(ClientGameActivity client, PhoneStandIn host, String face) {
		LocalGameTest.click(client.manualRandButton);
		host.expect(Message.Code.MANUAL_ROLL);
		host.send(Message.Code.ROLL, face);
	}

	@Test
	public void aPlayerJoinsAndPlaysTheTurnsTheHostGives() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		adapter.setName("Cy");
		PhoneStandIn host = new PhoneStandIn("00:11:22:33:66:01", "Host");
		host.host();
		// Only the host is bonded, so the join list starts with that one phone.
		shadowOf(adapter).setBondedDevices(Set.of(host.getDevice()));
		JoinGameActivity join = Robolectric.buildActivity(JoinGameActivity.class).setup().get();
		ListView list = join.getListView();
		assertEquals(1, list.getAdapter().getCount());

		MenuItem refresh = shadowOf(join).getOptionsMenu().findItem(R.id.menu_action_refresh);
		// Refresh starts discovery and stays disabled until DISCOVERING_TIME has passed on the
		// main looper.
		join.onOptionsItemSelected(refresh);
		assertFalse(refresh.isEnabled());
		PhoneStandIn dee = new PhoneStandIn("00:11:22:33:66:02", "Dee");
		// A found broadcast for Dee adds a second row to the list.
		join.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dee.getDevice()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JoinGameActivity.DISCOVERING_TIME));
		assertTrue(refresh.isEnabled());

		// Dee hosts no game: the connection fails, and the list can be used again.
		dee.getDevice().createRfcommSocketToServiceRecord(BluetoothHostThread.SERVICE_UUID).close();
		shadowOf(list).performItemClick(1);
		Waiting.until("the error", () -> join.getString(R.string.join_game_connect_error).equals(ShadowToast.getTextOfLatestToast()));
		// The list is enabled again only after the failure is handled, so the test waits for it
		// before clicking the host's row.
		Waiting.until("the list", list::isEnabled);

		shadowOf(list).performItemClick(0);
		// The start comes from the connection's thread, so the test polls for it; the join screen
		// finishes at the same time.
		Waiting.until("the client's game", () -> shadowOf(join).peekNextStartedActivity() != null);
		assertTrue(join.isFinishing());
		Intent clientIntent = shadowOf(join).getNextStartedActivity();
		// The client's intent carries this phone's adapter name, Cy, as the only player name.
		assertEquals(Arrays.asList("Cy"), clientIntent.getStringArrayListExtra("playerNames"));

		ActivityController<ClientGameActivity> controller = Robolectric.buildActivity(ClientGameActivity.class, clientIntent).setup();
		ClientGameActivity client = controller.get();
		// GAME_START with data Host puts Host's turn in the status line.
		host.send(Message.Code.GAME_START, "Host");
		assertEquals("Turn: Host", client.status.getText().toString());
		// A host's messages in a quick row can arrive in one read.
		host.send(new Message(Message.Code.NEXT_TURN, "Cy"), new Message(Message.Code.SHOW_MANUAL_ROLL, null),
				new Message(Message.Code.YOUR_TURN, "Cy"));
		assertEquals(View.VISIBLE, client.manualRandButton.getVisibility());

		// Five manual rolls of 3 fill the roll. Holding die 0 is then reported as index and state,
		// "0 true".
		for (int die = 0; die < 5; die++) {
			roll(client, host, "3");
		}
		LocalGameTest.click(client.dicesView.getChildAt(0));
		assertEquals("0 true", host.expect(Message.Code.HOLD).getData());
		// Rerolling asks the host for the four free dice, indexes 1 to 4. Four rolls of 5 then
		// give 3+5+5+5+5 = 23 for chance.
		LocalGameTest.click(client.nextRollButton);
		assertEquals("1 2 3 4", host.expect(Message.Code.RE_ROLL).getData());
		for (int die = 1; die < 5; die++) {
			roll(client, host, "5");
		}
		// Choosing chance ends the turn: the client names it to the host and hides the manual roll
		// button.
		LocalGameTest.click(client.findViewById(R.id.view_board_lower_chance));
		assertEquals("chance", host.expect(Message.Code.COMBINATION).getData());
		assertEquals(View.GONE, client.manualRandButton.getVisibility());

		// The results text opens the dialog's message, and Cy's 23 becomes the stored high score,
		// as none was stored before.
		host.send(Message.Code.SHOW_RESULTS, "1. Cy\t- 23 points\n");
		String results = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(results.startsWith("1. Cy\t- 23 points\n"));
		assertEquals(23, PreferenceManager.getDefaultSharedPreferences(client).getInt("pref_high_score", 0));

		// GAME_TERMINATE finishes the client; only tearing it down sends LEAVE_GAME with the
		// player's name.
		host.send(Message.Code.GAME_TERMINATE, null);
		assertTrue(client.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("Cy", host.expect(Message.Code.LEAVE_GAME).getData());
	}
}
