/*
 * Collects player names for a game played on one device and starts LocalHostGameActivity with
 * them. The add button opens a dialog with a text field and appends non-empty names not yet
 * listed, and tapping a row removes that player. Each change refreshes the adapter and calls
 * startButtonEnable, which allows starting only with at least two names. Start copies the name
 * list into the intent under EXTRA_PLAYER_NAMES.
 */
package pl.edu.pw.elka.wpam.yatzy.hotseat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.activities.BaseActivity;
import pl.edu.pw.elka.wpam.yatzy.game.LocalHostGameActivity;

import roboguice.inject.InjectView;

public class LocalHotSeatGameActivity extends BaseActivity {
	@InjectView(R.id.local_hot_seat_game_add_player_button)
	protected Button addPlayerButton;

	@InjectView(R.id.hot_seat_game_start_button)
	protected Button startLocalButton;

	@InjectView(R.id.hot_seat_game_player_list)
	protected ListView playerListView;
	protected ArrayAdapter<String> playerListAdapter;

	/**
	 * Same key string that the host lobby writes literally for its name list.
	 */
	public final static String EXTRA_PLAYER_NAMES = "playerNames";

	/**
	 * Backs the adapter directly, so every change must be followed by notifyDataSetChanged.
	 */
	protected List<String> playerNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the setup calls, which work on its buttons and list.
		setContentView(R.layout.activity_local_hot_seat_game);

		setAddPlayerButton();
		setStartButton();
		setPlayerList();

		// With no names yet this leaves start disabled.
		startButtonEnable();
	}

	private void setStartButton() {
		startLocalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playerNames.isEmpty()) {
					throw new RuntimeException("Player list cannot be empty");
				}

				Intent i = new Intent(getBaseContext(), LocalHostGameActivity.class);
				i.putStringArrayListExtra(EXTRA_PLAYER_NAMES, Lists.newArrayList(playerNames));
				// This screen is not finished, so back from the game returns to it.
				startActivity(i);
			}
		});
	}

	private void setPlayerList() {
		playerListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, playerNames);
		playerListView.setAdapter(playerListAdapter);
		playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position equals the index in playerNames because the adapter shows that list
				// directly.
				playerNames.remove(position);
				playerListAdapter.notifyDataSetChanged();

				startButtonEnable();

			}
		});
	}

	private void setAddPlayerButton() {
		addPlayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final EditText nameEditText = new EditText(LocalHotSeatGameActivity.this);
				nameEditText.setHint(R.string.local_hot_seat_game_popup_hint);

				new AlertDialog.Builder(LocalHotSeatGameActivity.this)
						.setTitle(R.string.local_hot_seat_game_popup_title)
						.setMessage(R.string.local_hot_seat_game_popup_message)
						.setView(nameEditText)
						.setPositiveButton(R.string.common_ok_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										String name = nameEditText.getText().toString();
										// Empty text is ignored and a name already listed is not
										// added again; the check is exact, so "Ann" and "Ann "
										// both count.
										if (!name.isEmpty() && !playerNames.contains(name)) {
											playerNames.add(name);
											playerListAdapter.notifyDataSetChanged();
											startButtonEnable();
										}
									}
								})
						.setNegativeButton(R.string.common_cancel_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Canceled.
									}
								}).show();
			}
		});
	}

	public void startButtonEnable() {
		// One name disables start, two or more enable it.
		startLocalButton.setEnabled(playerNames.size() >= 2);
	}
}
