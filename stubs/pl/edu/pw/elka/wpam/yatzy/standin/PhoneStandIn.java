// Stand-in for another phone running the game (a device, which these machines lack). Over a
// Robolectric Bluetooth socket it plays the other side of the game's protocol: each Message is
// written as its own Java-serialized object, as ConnectionsWrapper writes it, and the app's
// messages are read back one object at a time. It joins a lobby through the server socket that
// the lobby listens on (see ShadowListeningAdapter), or hosts a game that the app's RFCOMM socket
// reaches (see ShadowRfcommDevice).
package pl.edu.pw.elka.wpam.yatzy.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pl.edu.pw.elka.wpam.yatzy.game.client.Message;

public class PhoneStandIn {
	private static final Map<String, PhoneStandIn> hosts = new ConcurrentHashMap<>();

	private final BluetoothDevice device;
	private volatile BluetoothSocket socket;
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
	private final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();

	public PhoneStandIn(String address, String name) {
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Whether the app's lobby listens for players: a closed server socket takes no one. */
	public static boolean lobbyListens() {
		BluetoothServerSocket listening = ShadowListeningAdapter.listening;
		return listening != null && !ReflectionHelpers.<Boolean>getField(shadowOf(listening), "closed");
	}

	/** Connects to the lobby that the app listens with. */
	public void join() {
		if (!lobbyListens()) {
			throw new IllegalStateException("No lobby listens");
		}
		start(shadowOf(ShadowListeningAdapter.listening).deviceConnected(device));
	}

	/** Hosts a game: the app's RFCOMM socket to this phone reaches it. */
	public void host() {
		hosts.put(device.getAddress(), this);
	}

	static PhoneStandIn hostAt(String address) {
		return hosts.get(address);
	}

	BluetoothSocket accept(BluetoothDevice remote) {
		BluetoothSocket accepted = Shadow.newInstanceOf(BluetoothSocket.class);
		ReflectionHelpers.setField(accepted, "mDevice", remote);
		start(accepted);
		return accepted;
	}

	private void start(BluetoothSocket accepted) {
		socket = accepted;
		Thread reader = new Thread(this::read, "phone-stand-in-reader");
		Thread writer = new Thread(this::write, "phone-stand-in-writer");
		reader.setDaemon(true);
		writer.setDaemon(true);
		reader.start();
		writer.start();
	}

	/** Sends a message and waits until the app has read it. */
	public void send(Message.Code code, String data) {
		send(new Message(code, data));
	}

	/** Sends messages in one write, as messages sent in a quick row arrive, and waits until the app has read them. */
	public void send(Message... messages) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (Message message : messages) {
				new ObjectOutputStream(bos).writeObject(message);
			}
			outgoing.add(bos.toByteArray());
			InputStream appSide = socket.getInputStream();
			long end = System.currentTimeMillis() + 5000;
			// The wait gives up after 5 seconds without failing, even if the app has read nothing.
			while ((!outgoing.isEmpty() || appSide.available() > 0) && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			Thread.sleep(20);
		} catch (IOException | InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next message of this kind that the app sent, skipping others; waits for it. */
	public Message expect(Message.Code code) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Message message = received.poll(10, TimeUnit.MILLISECONDS);
				// Messages of any other code are dropped, so a later expect cannot find them.
				if (message != null && message.getCode() == code) {
					return message;
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("The app sent no " + code);
	}

	private void read() {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		while (true) {
			try {
				// The app does not flush, so a blocked read would only wake once a second.
				if (in.available() > 0) {
					received.add((Message) new ObjectInputStream(in).readObject());
					continue;
				}
			} catch (IOException e) {
				// The app writes from threads that may end; the pipe says so while it is empty.
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException stop) {
				return;
			}
		}
	}

	private void write() {
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		try {
			while (true) {
				byte[] message = outgoing.peek();
				if (message == null) {
					Thread.sleep(5);
					continue;
				}
				out.write(message);
				out.flush();
				outgoing.remove();
			}
		} catch (InterruptedException | IOException e) {
			// The app stopped reading.
		}
	}
}
