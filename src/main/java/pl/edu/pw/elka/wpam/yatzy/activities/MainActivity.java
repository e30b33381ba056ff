/*
 * Main menu screen. RoboGuice inflates the layout and fills the four button fields. The activity
 * then listens to all four buttons and starts the screen that matches the one clicked.
 */
package pl.edu.pw.elka.wpam.yatzy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.hotseat.HostHotSeatGameActivity;
import pl.edu.pw.elka.wpam.yatzy.hotseat.JoinGameActivity;
import pl.edu.pw.elka.wpam.yatzy.hotseat.LocalHotSeatGameActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The main menu: a local game, hosting or joining a game over Bluetooth, and the settings.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.main_local_game)
	protected Button localGameButton;
	@InjectView(R.id.main_host_game)
	protected Button hostGameButton;
	@InjectView(R.id.main_join_game)
	protected Button joinGameButton;
	@InjectView(R.id.main_settings)
	protected Button settingsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The button fields are filled during super.onCreate, so the listeners can only be
		// attached after this call.
		super.onCreate(savedInstanceState);
		localGameButton.setOnClickListener(this);
		hostGameButton.setOnClickListener(this);
		joinGameButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four buttons, so the clicked view's id picks the screen to
		// start. A click from any other view matches no case and does nothing.
		switch (v.getId()) {
			case R.id.main_local_game:
				startActivity(new Intent(this, LocalHotSeatGameActivity.class));
				break;
			case R.id.main_host_game:
				startActivity(new Intent(this, HostHotSeatGameActivity.class));
				break;
			case R.id.main_join_game:
				startActivity(new Intent(this, JoinGameActivity.class));
				break;
			case R.id.main_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
		}
	}
}
