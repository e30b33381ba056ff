/*
 * Lets a player find a hosting device over Bluetooth and join it. onCreate enables Bluetooth,
 * fills the list with devices the helper already knows and registers a receiver that appends newly
 * found ones, while the refresh menu item runs discovery for DISCOVERING_TIME milliseconds.
 * Tapping a row looks the device up by its MAC and starts a BluetoothClientThread that reports
 * back through onSocketAccepted. A null socket shows an error toast; otherwise the socket is
 * wrapped in a ConnectionThread, stored in the shared ConnectionsWrapper, and ClientGameActivity
 * starts with this device's adapter name as its only player.
 */
package pl.edu.pw.elka.wpam.yatzy.hotseat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.activities.BaseListActivity;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothClientThread;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothHelper;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionThread;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionsWrapper;
import pl.edu.pw.elka.wpam.yatzy.exceptions.NoBluetoothException;
import pl.edu.pw.elka.wpam.yatzy.game.ClientGameActivity;
import pl.edu.pw.elka.wpam.yatzy.interfaces.BluetoothSocketAccepted;

public class JoinGameActivity extends BaseListActivity implements BluetoothSocketAccepted {
	/**
	 * Discovery length per refresh in milliseconds: 20000 ms is 20 seconds.
	 */
	public final static long DISCOVERING_TIME = 20000;

	protected BluetoothHelper bluetoothHelper;
	/**
	 * Each row is a map with "key" holding the device name and "value" its MAC; the adapter shows
	 * them as text1 and text2, and onListItemClick reads "value" to find the device.
	 */
	private List<Map<String, String>> devicesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			bluetoothHelper = new BluetoothHelper(this);
		} catch (NoBluetoothException e) {
			e.printStackTrace();
			BluetoothHelper.bluetoothErrorExit(this, R.string.host_game_bluetooth_device_error_message);
			return;
		}
		bluetoothHelper.enableBluetooth();

		devicesList = new ArrayList<Map<String, String>>();
		// Rows are seeded from the helper's known devices, so hosts found earlier appear before
		// any refresh.
		for (Map.Entry<String, BluetoothDevice> pairs : bluetoothHelper.getDiscoveredDevices()
				.entrySet()) {
			BluetoothDevice device = pairs.getValue();
			devicesList.add(putSimpleListItem2Data(device.getName(), device.getAddress()));
		}

		ListAdapter adapter = new SimpleAdapter(this, devicesList,
				android.R.layout.simple_list_item_2, new String[] { "key", "value" }, new int[] {
						android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
		// The receiver is registered only after devicesList exists, since onReceive appends to it.
		registerForDiscoveringBroadcast(discoverReceiver);
		ConnectionsWrapper.getInstance().clearConnections();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate must be unregistered here, or the activity leaks it;
		// without Bluetooth, onCreate ended before registering it.
		if (bluetoothHelper != null) {
			unregisterForDiscoveringBroadcast(discoverReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.refresh, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ConnectionsWrapper.getInstance().clearConnections();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item, refresh or not, is reported as handled by returning true.
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.menu_action_refresh) {
			discoverGames(item);
		}

		return true;
	}

	/**
	 * Discovers devices for a limited time, keeping the menu item disabled meanwhile.
	 */
	private void discoverGames(final MenuItem item) {
		// The item is disabled only if discovery actually started; the delayed runnable re-enables
		// it and cancels discovery, e.g. 20 seconds after the tap.
		if (bluetoothHelper.startDiscoverDevices()) {
			item.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					item.setEnabled(true);
					bluetoothHelper.cancelDiscoveringDevices();
				}
			}, DISCOVERING_TIME);
		}
	}

	private final BroadcastReceiver discoverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i("WPAM", "Device found: [name=" + device.getName() + ", mac="
						+ device.getAddress() + "]");
				// Add the name and address to an array adapter to show in a
				// ListView
				bluetoothHelper.addDevice(device);
				HashMap<String, String> item = putSimpleListItem2Data(device.getName(),
						device.getAddress());
				// HashMap equality compares entries, so a device found again with the same name
				// and MAC is not added twice, while a changed name gives a new row.
				if (!devicesList.contains(item)) {
					devicesList.add(item);
				}
				((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes devicesList, and that row's MAC is the key looked up in the map
		// from getDiscoveredDevices.
		BluetoothDevice device = bluetoothHelper.getDiscoveredDevices().get(
				devicesList.get(position).get("value"));
		BluetoothClientThread client = new BluetoothClientThread(
				bluetoothHelper.getBluetoothAdapter(), device);
		client.setAcceptListener(this);
		client.start();
		// The list stays disabled while the client thread connects, so a second tap can't start
		// another one; onSocketAccepted enables it again.
		getListView().setEnabled(false);
	}

	/**
	 * Builds the two-entry row map used both for display and for the duplicate check in the
	 * receiver.
	 */
	protected HashMap<String, String> putSimpleListItem2Data(final String key, final String value) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("key", key);
		item.put("value", value);
		return item;
	}

	private void registerForDiscoveringBroadcast(final BroadcastReceiver receiver) {
		// Register the BroadcastReceiver for ACTION_FOUND
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}

	private void unregisterForDiscoveringBroadcast(final BroadcastReceiver receiver) {
		// Don't forget to unregister the ACTION_FOUND receiver.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on but not checked, since joining needs no listening thread here.
		bluetoothHelper.onBluetoothResult(requestCode, resultCode, data);
	}

	@Override
	public void onSocketAccepted(final BluetoothSocket	s) {
		Log.d("WPAM", "onSocketAccepted s=" + s);
		// A null socket signals a failed connection; the toast is posted to the UI thread.
		if (s == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(JoinGameActivity.this, R.string.join_game_connect_error,
							Toast.LENGTH_LONG).show();
				}
			});
		} else {
			ConnectionThread client = new ConnectionThread(s);
			ConnectionsWrapper.getInstance().addConnection(client);
			client.start();

			finish();
			Intent clientGameActivity = new Intent(this, ClientGameActivity.class);
			// The joiner sends only its own adapter name as the player list.
			clientGameActivity.putStringArrayListExtra("playerNames",
					Lists.newArrayList(bluetoothHelper.getBluetoothAdapter().getName()));
			startActivity(clientGameActivity);
		}
		// Runs on both paths, so after a failed connection another device can be chosen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getListView().setEnabled(true);
			}
		});
	}
}
