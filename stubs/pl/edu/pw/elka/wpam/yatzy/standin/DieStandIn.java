// Stand-in for a Bluetooth die (a device, which these machines lack). It is found through the
// discovery broadcasts, is reached over the RFCOMM socket that the app opens (see
// ShadowRfcommDevice), and answers the requests that the die SDK's DiceController sends.
// Its authentication verdict is always a refusal: the developer-key check stays in force. A run
// that starts behind the check holds the authentication answers and sends the query that a good
// verdict would send itself.
//
// Frames are SLIP-encoded (END 0xC0, ESC 0xDB, ESC END 0xDC, ESC ESC 0xDD). Each begins with a
// command byte and the characteristic id as 16 bits, low byte first:
//   0x1 write     id, payload             answered by 0x2 id, status
//   0x3 read      id                      answered by 0x4 id, status, data when status is 0
//   0x5 subscribe id, flag (1 on, 0 off)  answered by 0x6 id, status
//   0x7 notification id, data             sent by the die on a subscribed id
// Ids: 769 challenge (4 bytes, low first), 770 key (8 bytes), 771 verdict (1 byte, 2 is good),
// 513 version info, 514 LED animation, 257 roll (time 4, duration 2, flags 1, face 1), 264 face
// up (time 4, face 1), 265 tap (time 4, x 2, y 2, z 2).
// An LED animation is: time 4, repetitions 1, group count 1, face mask 1, then per group its
// time offset 4, frame count 1 and its frames (red, green, blue, brightness, duration 2).
package pl.edu.pw.elka.wpam.yatzy.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.BluetoothManipulator;

public class DieStandIn {
	private static final int END = 0xC0, ESC = 0xDB, ESC_END = 0xDC, ESC_ESC = 0xDD;
	private static final int WRITE = 0x1, WRITE_STATUS = 0x2, READ = 0x3, READ_RESPONSE = 0x4,
			SUBSCRIBE = 0x5, SUBSCRIBE_STATUS = 0x6, NOTIFICATION = 0x7;
	private static final int ROLL = 257, FACE = 264, TAP = 265, VERSION = 513, LED_ANIMATION = 514,
			CHALLENGE = 769, KEY = 770, VERDICT = 771;
	private static final int REFUSED = 1;

	private static final Map<String, DieStandIn> dice = new ConcurrentHashMap<>();

	/** An LED animation as the die was told to show it. */
	public static class Animation {
		public final int mask;
		public final int repetitions;
		public final List<int[]> frames = new CopyOnWriteArrayList<>();

		Animation(int mask, int repetitions) {
			this.mask = mask;
			this.repetitions = repetitions;
		}
	}

	private final BluetoothDevice device;
	private final Random random = new Random();
	private volatile boolean holdAuthentication;
	private volatile Session session;
	private volatile int challenge;
	public final List<byte[]> keys = new CopyOnWriteArrayList<>();
	public final List<Animation> animations = new CopyOnWriteArrayList<>();
	public final Set<Integer> subscriptions = ConcurrentHashMap.newKeySet();

	/** A die whose name the app's scan accepts. */
	public DieStandIn(String address) {
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName("DICE+ " + address.substring(address.length() - 2));
		dice.put(address, this);
	}

	static DieStandIn at(String address) {
		return dice.get(address);
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public int getChallenge() {
		return challenge;
	}

	/** From now on the challenge, key and verdict steps go unanswered. */
	public void holdAuthentication() {
		holdAuthentication = true;
	}

	/** Plays a discovery that finds this die. */
	public void announce(Context context) {
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
		// The discovery that the die SDK started on its adapter ends before its end is announced.
		ReflectionHelpers.<BluetoothAdapter>getStaticField(BluetoothManipulator.class, "bluetoothAdapter").cancelDiscovery();
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	}

	public boolean isConnected() {
		Session current = session;
		return current != null && current.socket.isConnected();
	}

	/** Whether the die still serves a connection, which ends when the app closes its socket. */
	public boolean isListening() {
		Session current = session;
		return current != null && current.running;
	}

	/** The die rolls and comes to rest with face up. */
	public void roll(int face) {
		ByteBuffer time = timestamp(8);
		// The roll always lasts 800 with flags 0, and its face-up notification follows at once.
		notify(ROLL, time.putShort((short) 800).put((byte) 0).put((byte) face));
		notify(FACE, timestamp(5).put((byte) face));
	}

	public void tap() {
		// Every tap is the same: x 0, y 0, z 120.
		notify(TAP, timestamp(10).putShort((short) 0).putShort((short) 0).putShort((short) 120));
	}

	/** The die goes silent, as when it is switched off. */
	public void switchOff() {
		Session current = session;
		if (current != null) {
			current.stop();
		}
	}

	private ByteBuffer timestamp(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt((int) System.currentTimeMillis());
	}

	private void notify(int id, ByteBuffer data) {
		Session current = session;
		if (current != null && subscriptions.contains(id)) {
			current.send(NOTIFICATION, id, data.array());
		}
	}

	BluetoothSocket open() {
		switchOff();
		subscriptions.clear();
		session = new Session(Shadow.newInstanceOf(BluetoothSocket.class));
		return session.socket;
	}

	private void handle(Session session, byte[] frame) {
		if (frame.length < 3) {
			return;
		}
		int command = frame[0] & 0xFF;
		int id = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
		ByteBuffer payload = ByteBuffer.wrap(frame, 3, frame.length - 3).slice().order(ByteOrder.LITTLE_ENDIAN);
		if (command == READ) {
			if (id == CHALLENGE) {
				challenge = random.nextInt();
				session.send(READ_RESPONSE, id, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0).putInt(challenge).array());
			} else if (id == VERDICT) {
				if (!holdAuthentication) {
					session.send(READ_RESPONSE, id, new byte[]{0, REFUSED});
				}
			} else if (id == VERSION) {
				ByteBuffer info = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0);
				info.putInt(device.getAddress().hashCode()).putInt(1).putInt(2).putInt(100);
				info.put((byte) 1).put((byte) 0).putShort((short) 7).put((byte) 1).put((byte) 0);
				info.put((byte) 6).put((byte) 6).put((byte) 0).putInt(1000);
				session.send(READ_RESPONSE, id, info.array());
			} else {
				// Every other read, roll, face and tap included, fails with status 1 and no data,
				// though the SDK also parses reads with status 0 and data.
				session.send(READ_RESPONSE, id, new byte[]{1});
			}
		} else if (command == WRITE) {
			if (id == KEY) {
				byte[] key = new byte[payload.remaining()];
				payload.get(key);
				keys.add(key);
			} else if (id == LED_ANIMATION) {
				record(payload);
			}
			// Every write is answered with status 0, whatever its id or payload, so the SDK's
			// handling of a failed write never runs here.
			session.send(WRITE_STATUS, id, new byte[]{0});
		} else if (command == SUBSCRIBE) {
			if (payload.get() == 1) {
				subscriptions.add(id);
			} else {
				subscriptions.remove(id);
			}
			session.send(SUBSCRIBE_STATUS, id, new byte[]{0});
		}
	}

	private void record(ByteBuffer payload) {
		payload.getInt();
		int repetitions = payload.get() & 0xFF;
		int groups = payload.get() & 0xFF;
		Animation animation = new Animation(payload.get() & 0xFF, repetitions);
		for (int g = 0; g < groups; g++) {
			payload.getInt();
			int frames = payload.get() & 0xFF;
			for (int f = 0; f < frames; f++) {
				int[] frame = {payload.get() & 0xFF, payload.get() & 0xFF, payload.get() & 0xFF, payload.get() & 0xFF,
						payload.getShort() & 0xFFFF};
				// Only the first group's frames are kept; later groups are read only to step past
				// them.
				if (g == 0) {
					animation.frames.add(frame);
				}
			}
		}
		animations.add(animation);
	}

	/** One connection: a thread reads the app's frames, another writes the die's. */
	private class Session {
		final BluetoothSocket socket;
		final BlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
		final Thread reader;
		final Thread writer;
		volatile boolean running = true;
		volatile boolean connected;

		Session(BluetoothSocket socket) {
			this.socket = socket;
			reader = new Thread(this::read, "die-stand-in-reader");
			writer = new Thread(this::write, "die-stand-in-writer");
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		void send(int command, int id, byte[] data) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(command);
			frame.write(id & 0xFF);
			frame.write(id >> 8);
			frame.write(data, 0, data.length);
			outgoing.add(frame.toByteArray());
		}

		void stop() {
			running = false;
			reader.interrupt();
			writer.interrupt();
		}

		private void read() {
			InputStream in = shadowOf(socket).getOutputStreamSink();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			boolean escaped = false;
			while (running) {
				int b;
				try {
					b = in.read();
				} catch (IOException e) {
					// The app's writer threads end after each packet; the pipe says so when empty.
					if (!pause()) {
						return;
					}
					continue;
				}
				if (b < 0) {
					return;
				}
				connected = true;
				if (escaped) {
					frame.write(b == ESC_END ? END : b == ESC_ESC ? ESC : b);
					escaped = false;
				} else if (b == ESC) {
					escaped = true;
				} else if (b == END) {
					if (frame.size() > 0) {
						handle(this, frame.toByteArray());
					}
					frame.reset();
				} else {
					frame.write(b);
				}
			}
		}

		private boolean pause() {
			// The app, which writes only once connected, closing its socket ends the session.
			if (connected && !socket.isConnected()) {
				stop();
			}
			try {
				Thread.sleep(5);
				return running;
			} catch (InterruptedException e) {
				return false;
			}
		}

		private void write() {
			OutputStream out = shadowOf(socket).getInputStreamFeeder();
			try {
				while (running) {
					byte[] frame = outgoing.take();
					ByteArrayOutputStream encoded = new ByteArrayOutputStream();
					encoded.write(END);
					for (byte value : frame) {
						int b = value & 0xFF;
						if (b == END) {
							encoded.write(ESC);
							encoded.write(ESC_END);
						} else if (b == ESC) {
							encoded.write(ESC);
							encoded.write(ESC_ESC);
						} else {
							encoded.write(b);
						}
					}
					encoded.write(END);
					out.write(encoded.toByteArray());
					out.flush();
				}
			} catch (InterruptedException | IOException e) {
				// Switched off, or the app stopped reading.
			}
		}
	}
}
