/*
 * Wraps the default Bluetooth adapter for one activity: it asks the user to turn Bluetooth on or
 * make the device discoverable, starts and stops scans, and collects the devices found. Requests
 * go out through startActivityForResult with the two request codes, and the activity must pass its
 * results to onBluetoothResult. That method reports success or shows an error dialog that closes
 * the activity. Devices are kept by hardware address, and bonded devices are merged in whenever
 * the list is read. Construction throws NoBluetoothException when the device has no adapter.
 */
package pl.edu.pw.elka.wpam.yatzy.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.exceptions.NoBluetoothException;

public class BluetoothHelper {
    /**
     * These codes let onBluetoothResult tell which request an activity result answers.
     */
    public final static int REQUEST_ENABLE_DISCOVERABLE_BT = 782;
    public final static int REQUEST_ENABLE_BT = 781;
    public final static int DISCOVERABLE_TIME = 300; // [s]

    protected BluetoothAdapter adapter;
    protected Activity activity;

    /**
     * Keyed by hardware address, so a device reported more than once keeps a single entry, the
     * latest one.
     */
    private HashMap<String, BluetoothDevice> discoveredDevices = new HashMap<>();

    public BluetoothHelper(Activity activity) throws NoBluetoothException {
        this.activity = activity;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e("WPAM", "No bluetooth device is available");
            throw new NoBluetoothException();
        }
    }

    public void enableBluetooth() {
        Log.i("WPAM", "Request for enabling bluetooth");
        // When Bluetooth is already on, no dialog is shown and no result ever reaches
        // onBluetoothResult, so the caller must not wait for one.
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            Log.i("WPAM", "Bluetooth already enabled");
        }
    }

    public boolean startDiscoverDevices() {
        Log.i("WPAM", "startDiscoverDevices");
        // Returns false if the scan could not start; found devices arrive later through system
        // broadcasts, not from this call.
        return adapter.startDiscovery();
    }

    public boolean cancelDiscoveringDevices() {
        Log.i("WPAM", "cancelDiscoveringDevices");
        return adapter.cancelDiscovery();
    }

    public void enableDiscoverable() {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
                DISCOVERABLE_TIME);
        activity.startActivityForResult(discoverableIntent, REQUEST_ENABLE_DISCOVERABLE_BT);
    }

    public void addDevice(BluetoothDevice device) {
        discoveredDevices.put(device.getAddress(), device);
    }

    public HashMap<String, BluetoothDevice> getDiscoveredDevices() {
        // Bonded devices are added on each read so they are listed even if the scan never found
        // them; the live map itself is returned, so callers see later additions.
        Set<BluetoothDevice> preferredDevices = this.adapter.getBondedDevices();
        for (BluetoothDevice device : preferredDevices) {
            discoveredDevices.put(device.getAddress(), device);
        }
        return discoveredDevices;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public void bluetoothErrorExit(int errorMsgResources) {
        bluetoothErrorExit(activity, errorMsgResources);
    }

    /**
     * Shows the error and finishes the activity when the dialog is cancelled; also usable when no
     * helper could be made, on a device without Bluetooth.
     */
    public static void bluetoothErrorExit(final Activity activity, int errorMsgResources) {
        // The dialog sets no buttons, so it is closed by cancelling, for example with Back, and
        // that finishes the activity.
        new AlertDialog.Builder(activity)
            .setTitle(R.string.host_game_bluetooth_enable_error_title)
            .setMessage(errorMsgResources)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            })
            .show();
    }

    /**
     * Returns true only when a request with one of the two codes was granted. It returns false for
     * a refusal, after showing the error dialog, and for any other code, so the activity can pass
     * it every result.
     */
    public boolean onBluetoothResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT: {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("WPAM", "Bluetooth enabled");
                    return true;
                } else {
                    Log.e("WPAM", "Enable bluetooth failed");
                    bluetoothErrorExit(R.string.host_game_bluetooth_enable_error_message);
                }
            } break;
            case REQUEST_ENABLE_DISCOVERABLE_BT: {
                // On success the result code holds the discoverable duration in seconds
                if (resultCode != Activity.RESULT_CANCELED) {
                    Log.i("WPAM", "Bluetooth discoverable enabled for " + resultCode + "sec");
                    return true;
                } else {
                    Log.e("WPAM", "Enable bluetooth discoverable failed");
                    bluetoothErrorExit(R.string.host_game_bluetooth_enable_error_message);
                }
            } break;
        }
        return false;
    }
}
