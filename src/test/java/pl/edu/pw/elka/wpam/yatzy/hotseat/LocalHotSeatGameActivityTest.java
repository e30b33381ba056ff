/*
 * Checks how LocalHotSeatGameActivity collects players. Names come from an add-player dialog,
 * where empty and repeated names are dropped. Clicking a list row removes that player. Start is
 * enabled only once more than one player is listed. addPlayer clicks the add button, types into
 * the dialog's EditText, confirms and idles the looper so the list is updated before the next
 * step. Starting sends the current names as the playerNames extra to LocalHostGameActivity.
 */
package pl.edu.pw.elka.wpam.yatzy.hotseat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.game.LocalHostGameActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalHotSeatGameActivityTest {

	private void addPlayer(LocalHotSeatGameActivity setup, String name) {
		setup.addPlayerButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playersAreAddedRemovedAndStartTheLocalGame() {
		LocalHotSeatGameActivity setup = Robolectric.buildActivity(LocalHotSeatGameActivity.class).setup().get();
		assertFalse(setup.startLocalButton.isEnabled());

		addPlayer(setup, "Ann");
		addPlayer(setup, "");
		addPlayer(setup, "Ann");
		// The empty name and the second "Ann" are both rejected, so Ann stays alone and start
		// stays off.
		assertEquals(Arrays.asList("Ann"), setup.playerNames);
		assertFalse(setup.startLocalButton.isEnabled());

		addPlayer(setup, "Bob");
		addPlayer(setup, "Cy");
		// With three players, start becomes enabled.
		assertTrue(setup.startLocalButton.isEnabled());

		// Clicking row 1 removes Bob, the second name, and the list's adapter shrinks to match.
		shadowOf(setup.playerListView).performItemClick(1);
		assertEquals(Arrays.asList("Ann", "Cy"), setup.playerNames);
		assertEquals(2, setup.playerListView.getAdapter().getCount());

		setup.startLocalButton.performClick();
		Intent game = shadowOf(setup).getNextStartedActivity();
		assertEquals(LocalHostGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Arrays.asList("Ann", "Cy"), game.getStringArrayListExtra("playerNames"));

		// Dropping back to one player disables start again.
		shadowOf(setup.playerListView).performItemClick(0);
		assertFalse(setup.startLocalButton.isEnabled());
	}
}
