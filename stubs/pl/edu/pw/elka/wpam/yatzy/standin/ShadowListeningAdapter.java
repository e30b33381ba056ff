// Stand-in part of the host: keeps the server socket that the game's lobby listens on, so that the
// phone stand-in can connect to it; use it with @Config(shadows = ShadowListeningAdapter.class).
package pl.edu.pw.elka.wpam.yatzy.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowListeningAdapter extends ShadowBluetoothAdapter {

	static volatile BluetoothServerSocket listening;

	@Implementation
	@Override
	protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
		listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
		return listening;
	}
}
