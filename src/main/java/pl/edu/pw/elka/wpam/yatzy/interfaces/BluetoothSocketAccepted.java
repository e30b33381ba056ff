package pl.edu.pw.elka.wpam.yatzy.interfaces;

import android.bluetooth.BluetoothSocket;

/**
 * For passing bluetooth socket for following devices after creating one.
 */
public interface BluetoothSocketAccepted {
    /**
     * Called on socket created.
     *
     * @param bluetoothSocket socket created
     */
    public void onSocketAccepted(BluetoothSocket bluetoothSocket);
}
