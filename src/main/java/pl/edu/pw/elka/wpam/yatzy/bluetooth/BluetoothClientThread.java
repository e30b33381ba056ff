/*
 * Opens an outgoing RFCOMM connection to one chosen device on a background thread and reports the
 * outcome through a listener. The constructor builds the socket for the host's service UUID. run()
 * connects it and passes the connected socket to the listener, or passes null after closing it if
 * the attempt fails. The listener must be set before start(), because run() calls it on both
 * paths.
 */
package pl.edu.pw.elka.wpam.yatzy.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

import pl.edu.pw.elka.wpam.yatzy.interfaces.BluetoothSocketAccepted;

public class BluetoothClientThread extends Thread {
    private final BluetoothSocket socket;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocketAccepted acceptListener = null;

    public BluetoothClientThread(BluetoothAdapter btAdapter, BluetoothDevice device) {
        this.bluetoothAdapter = btAdapter;
        BluetoothSocket tmp = null;
        try {
            tmp = device.createRfcommSocketToServiceRecord(BluetoothHostThread.SERVICE_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.socket = tmp;
    }

    @Override
    public void run() {
        // A device scan still running slows down or breaks connection attempts, so it is stopped
        // before connecting.
        this.bluetoothAdapter.cancelDiscovery();

        try {
            Log.i("WPAM", "Connecting...");
            if (socket == null) throw new IOException("No RFCOMM socket for the device");
            socket.connect();
            acceptListener.onSocketAccepted(socket);
            Log.i("WPAM", "Connected!");
        } catch (IOException e) {
            // A null socket tells the listener that the attempt failed.
            acceptListener.onSocketAccepted(null);
            cancel();
            return;
        }
    }

    public void cancel() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setAcceptListener(BluetoothSocketAccepted acceptListener) {
        this.acceptListener = acceptListener;
    }
}
