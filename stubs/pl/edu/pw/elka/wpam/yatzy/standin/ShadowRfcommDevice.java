// Stand-in part of the host: Robolectric's Bluetooth device has no insecure RFCOMM socket, which
// the die connector asks for, and its RFCOMM socket knows no remote device, which the game's
// connection reads. This shadow hands out the socket of the die stand-in or of the phone stand-in
// at the device's address; use it with @Config(shadows = ShadowRfcommDevice.class).
package pl.edu.pw.elka.wpam.yatzy.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		DieStandIn die = DieStandIn.at(device.getAddress());
		if (die == null) {
			throw new IOException("Nothing answers at " + device.getAddress());
		}
		return die.open();
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		PhoneStandIn phone = PhoneStandIn.hostAt(device.getAddress());
		return phone != null ? phone.accept(device) : super.createRfcommSocketToServiceRecord(uuid);
	}
}
