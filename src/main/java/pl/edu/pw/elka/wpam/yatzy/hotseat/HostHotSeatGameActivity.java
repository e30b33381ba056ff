/*
 * Runs a Bluetooth lobby on the hosting device: it listens for incoming connections and lists each
 * device that joins by name. onStart creates the helper and asks for discoverability, and
 * onActivityResult starts the accept thread only when the helper reports a successful Bluetooth
 * result. Each accepted socket becomes a Player and a started ConnectionThread held in the shared
 * ConnectionsWrapper, while the player and name lists grow on the UI thread. Pressing start stops
 * listening, passes matching name and MAC lists to HostGameActivity and finishes the lobby.
 */
package pl.edu.pw.elka.wpam.yatzy.hotseat;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.activities.BaseActivity;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothHelper;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothHostThread;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionThread;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionsWrapper;
import pl.edu.pw.elka.wpam.yatzy.exceptions.NoBluetoothException;
import pl.edu.pw.elka.wpam.yatzy.game.HostGameActivity;
import pl.edu.pw.elka.wpam.yatzy.game.Player;
import pl.edu.pw.elka.wpam.yatzy.interfaces.BluetoothSocketAccepted;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_host_hot_seat_game)
public class HostHotSeatGameActivity extends BaseActivity implements View.OnClickListener, BluetoothSocketAccepted {
	/**
	 * Intent extra key under which startGame passes the MAC list; its order matches the names
	 * extra.
	 */
	public final static String EXTRA_PLAYER_MACS = "playerNames1";

	/**
	 * playerNames and players are appended together, so index i of both refers to the same joined
	 * device; playerNames backs the list view.
	 */
	protected List<String> playerNames = new ArrayList<String>();
	protected List<Player> players = new ArrayList<Player>();

	protected BluetoothHelper bluetoothHelper;
	/**
	 * Non-null only while listening; stopListening cancels it and sets it back to null.
	 */
	protected BluetoothHostThread hostThread;

	@InjectView(R.id.hot_seat_game_player_list)
	protected ListView playerListView;
	protected ArrayAdapter<String> playerListAdapter;
	@InjectView(R.id.hot_seat_game_start_button)
	protected Button startHostButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		playerListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, playerNames);
		playerListView.setAdapter(playerListAdapter);
		startHostButton.setOnClickListener(this);
		// Drops any connections the shared wrapper already holds, so only devices accepted in this
		// lobby are counted.
		ConnectionsWrapper.getInstance().clearConnections();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The helper is rebuilt each time the activity starts; if construction throws,
			// bluetoothErrorExit is called and the return skips enableDiscoverable.
			bluetoothHelper = new BluetoothHelper(this);
		} catch (NoBluetoothException e) {
			e.printStackTrace();
			BluetoothHelper.bluetoothErrorExit(this, R.string.host_game_bluetooth_device_error_message);
			return;
		}
		bluetoothHelper.enableDiscoverable();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the accept thread when the activity goes away; after startGame this finds
		// hostThread already null and does nothing.
		stopListening();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the lobby with back drops the connections accepted so far.
		ConnectionsWrapper.getInstance().clearConnections();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hot_seat_game_start_button) {
			// Listening stops before the lists are copied, so no player can join after the
			// hand-off.
			stopListening();
			startGame();
		}
	}

	protected void startGame() {
		if (playerNames.isEmpty()) {
			throw new RuntimeException("Player list cannot be empty");
		}
		// MACs are collected in players order, which matches playerNames, e.g. names [A, B] go
		// with MACs [macA, macB].
		List<String> macs = new ArrayList<>();
		for (Player player : players) {
			macs.add(player.getMacAddress());
		}
		Intent hostGameActivity = new Intent(getBaseContext(), HostGameActivity.class);
		hostGameActivity.putStringArrayListExtra("playerNames",
				Lists.newArrayList(playerNames));
		hostGameActivity.putStringArrayListExtra(EXTRA_PLAYER_MACS,
				Lists.newArrayList(macs));
		startActivity(hostGameActivity);
		finish();
	}

	private void startListening() {
		Log.i("WPAM", "startListening");
		// A second call while a host thread exists, after the lobby comes back to the front,
		// replaces that thread with a new one.
		if (hostThread == null) {
			hostThread = new BluetoothHostThread(bluetoothHelper.getBluetoothAdapter());
			hostThread.setAcceptListener(this);
			hostThread.start();
		} else {
			stopListening();
			startListening();
		}
	}

	private void stopListening() {
		Log.i("WPAM", "stopListening");
		if (hostThread != null) {
			hostThread.cancel();
			hostThread = null;
		}
	}

	@Override
	public void onSocketAccepted(BluetoothSocket s) {
		// The player takes the remote device's name and MAC, and its connection thread is
		// registered and started before the UI is updated.
		final Player player = new Player(s.getRemoteDevice().getName());
		player.setMacAddress(s.getRemoteDevice().getAddress());
		ConnectionThread client = new ConnectionThread(s);
		ConnectionsWrapper.getInstance().addConnection(client);
		client.start();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The lists back the list view, so they change on the UI thread.
				players.add(player);
				playerNames.add(player.getName());
				playerListAdapter.notifyDataSetChanged();
				startHostButton.setEnabled(!players.isEmpty());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Listening starts only when onBluetoothResult returns true; any other result leaves the
		// lobby without an accept thread.
		if (bluetoothHelper.onBluetoothResult(requestCode, resultCode, data)) {
			startListening();
		}
	}
}
