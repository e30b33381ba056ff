package pl.edu.pw.elka.wpam.yatzy.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pl.edu.pw.elka.wpam.yatzy.R;

/**
 * The preferences the game reads: Bluetooth dice, holding a die by tapping it, how many dice.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole screen comes from R.xml.preferences, and its values persist to the default
		// shared preferences.
		addPreferencesFromResource(R.xml.preferences);
	}
}
