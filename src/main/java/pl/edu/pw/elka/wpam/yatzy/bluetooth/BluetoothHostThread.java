/*
 * Accepts incoming RFCOMM connections on its own thread, under a service name and UUID that
 * clients use too. run() accepts sockets in a loop, records each one by remote address and hands
 * it to the listener. The loop runs until accept throws, which cancel() causes by closing the
 * server socket. The listener must be set before start(). getSockets gives a read-only view of the
 * concurrent map, so other threads can read it while accepting goes on.
 */
package pl.edu.pw.elka.wpam.yatzy.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import pl.edu.pw.elka.wpam.yatzy.interfaces.BluetoothSocketAccepted;

public class BluetoothHostThread extends Thread {
    public static final long LISTENING_TIME = 60000L; // [ms]
    public final static String SERVICE_NAME = "Searching Yahtzee+ players";
    /**
     * Clients connect with this same UUID, so both sides must use this one constant.
     */
    public final static UUID SERVICE_UUID = new UUID(12344, 789);

    private final BluetoothServerSocket serverSocket;
    /**
     * Concurrent because the accept thread writes it while other threads may read it through
     * getSockets.
     */
    private Map<String, BluetoothSocket> sockets = new ConcurrentHashMap<>();

    private BluetoothSocketAccepted acceptListener = null;

    public BluetoothHostThread(BluetoothAdapter adapter) {
        BluetoothServerSocket tmp = null;
        try {
            tmp = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket = tmp;
    }

    @Override
    public void run() {
        BluetoothSocket socket;
        // Without a server socket, for example when Bluetooth is off, there is nothing to accept.
        if (serverSocket == null) return;
        while (true) {
            try {
                Log.i("WPAM", "Accepting...");
                // Blocks until a client connects or the server socket is closed.
                socket = serverSocket.accept();
                Log.i("WPAM", "Accepted!");
                if (socket == null) continue;
            } catch (IOException e) {
                // Any accept failure ends the thread, including the one caused by cancel().
                return;
            }
            Log.d("WPAM", "Socket connected to addr=" + socket.getRemoteDevice().getAddress());
            // A second connection from the same address replaces the earlier entry.
            sockets.put(socket.getRemoteDevice().getAddress(), socket);
            acceptListener.onSocketAccepted(socket);
        }
    }

    public void cancel() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<String, BluetoothSocket> getSockets() {
        return Collections.unmodifiableMap(sockets);
    }

    public void setAcceptListener(BluetoothSocketAccepted acceptListener) {
        this.acceptListener = acceptListener;
    }
}
