/*
 * Robolectric test that clicks each menu button in turn and checks which activity the menu asked
 * to start.
 */
package pl.edu.pw.elka.wpam.yatzy.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.hotseat.HostHotSeatGameActivity;
import pl.edu.pw.elka.wpam.yatzy.hotseat.JoinGameActivity;
import pl.edu.pw.elka.wpam.yatzy.hotseat.LocalHotSeatGameActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachMenuEntryOpensItsScreen() {
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons and screens are parallel arrays: the click on buttons[i] must start screens[i].
		int[] buttons = {R.id.main_local_game, R.id.main_host_game, R.id.main_join_game, R.id.main_settings};
		Class<?>[] screens = {LocalHotSeatGameActivity.class, HostHotSeatGameActivity.class, JoinGameActivity.class,
				SettingsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity also consumes the intent, so each click is checked against
			// its own start and not an earlier one.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
