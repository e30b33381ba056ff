/*
 * Sets three preferences by clicking rows of SettingsActivity's list, then checks the stored
 * values and how a new LocalHostGameActivity reads them. Rows 0 and 1 are switched on by a click.
 * Row 2 opens a choice dialog whose third item stores 3 as the dice amount. The game then reports
 * the manual roll button as always hidden and tap holding as enabled, and starts with that button
 * gone.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void preferencesSetOnTheScreenAreReadByTheGame() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The rows: Bluetooth dice, hold by tapping, number of dice.
		shadowOf(settings.getListView()).performItemClick(0);
		shadowOf(settings.getListView()).performItemClick(1);
		shadowOf(settings.getListView()).performItemClick(2);
		// The dice-amount row opens a list dialog, and index 2 picks its third entry.
		AlertDialog amounts = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(amounts).clickOnItem(2);
		// The list posts its dismiss to the dialog's window, which is not attached here.
		amounts.dismiss();
		// Idling runs the work posted by the clicks and the dismissal before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
		assertTrue(preferences.getBoolean("pref_search_dice", false));
		assertTrue(preferences.getBoolean("pref_dice_tap_hold", false));
		// The dice amount is stored as a string, so it is parsed before the comparison.
		assertEquals(3, Integer.parseInt(preferences.getString("pref_dice_amount", "")));

		Intent intent = new Intent().putStringArrayListExtra("playerNames", new ArrayList<>(Arrays.asList("Ann", "Bob")));
		ActivityController<LocalHostGameActivity> controller = Robolectric.buildActivity(LocalHostGameActivity.class, intent).setup();
		LocalHostGameActivity game = controller.get();
		assertTrue(game.alwaysHideManualButton);
		assertTrue(game.isTapHoldingEnabled);
		// With dice searched for, the manual roll button is gone from the start.
		assertEquals(View.GONE, game.manualRandButton.getVisibility());
		controller.pause().stop().destroy();
	}
}
