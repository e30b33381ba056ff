/*
 * Exercises the dice protocol layer on hand-built frames: SLIP framing, the request header of a
 * command byte plus a little-endian 16-bit id, the parsing of notifications, read responses and
 * statuses into listener calls, and the authentication challenge and key. Listener calls land in
 * one ordered list that the assertions compare, and the listeners are removed after each test.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.dralaza.AuthChallengeResponse;
import app.dralaza.AuthStatusResponse;
import app.dralaza.NotificationPacket;
import app.dralaza.Packet;
import app.dralaza.PacketParser;
import app.dralaza.QueryPacket;
import app.dralaza.RawPacket;
import app.dralaza.ReadResponsePacket;
import app.dralaza.SettingPacket;
import app.dralaza.SlipInputStream;
import app.dralaza.SlipOutputStream;
import app.dralaza.StatusResponse;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private final Die die = new Die(ShadowBluetoothDevice.newInstance("00:11:22:33:44:31"), (short) 0);
	/**
	 * Each listener call adds one entry, in order: a string for data and statuses, or the
	 * exception itself for a failed connection.
	 */
	private final List<Object> heard = new CopyOnWriteArrayList<>();

	private final DiceResponseListener responses = new DiceResponseAdapter() {
		@Override
		public void onRoll(Die die, RollData data, Exception e) {
			heard.add("roll " + data.face + " " + data.duration);
		}

		@Override
		public void onFaceReadout(Die die, FaceData data, Exception e) {
			heard.add("face " + data.face);
		}

		@Override
		public void onTapReadout(Die die, TapData data, Exception e) {
			heard.add("tap " + data.x + " " + data.y + " " + data.z);
		}

		@Override
		public void onSubscriptionChangeStatus(Die die, Constants.DataSource source, Exception e) {
			heard.add(source + " " + e);
		}

		@Override
		public void onRunLedAnimationStatus(Die die, Exception e) {
			heard.add("animation " + e);
		}
	};

	private final DiceConnectionListener connections = new DiceConnectionListener() {
		@Override
		public void onConnectionFailed(Die die, Exception exception) {
			heard.add(exception);
		}

		@Override
		public void onConnectionEstablished(Die die) {
		}

		@Override
		public void onConnectionLost(Die die) {
		}
	};

	/**
	 * Registration goes through static DiceController calls, so without this a later test's
	 * packets could reach this test's listeners.
	 */
	@After
	public void unregister() {
		DiceController.unregisterDiceResponseListener(responses);
		DiceController.unregisterDiceConnectionListener(connections);
	}

	/**
	 * Keeps the low 8 bits of each int, so values such as 0xC0 and 255 can be written as they
	 * appear on the wire.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	private static byte[] sent(Packet packet) {
		ByteBuffer buffer = packet.toByteBuffer();
		// Copies the whole backing array up to its capacity, whatever the buffer's position.
		return Arrays.copyOf(buffer.array(), buffer.capacity());
	}

	private Packet read(byte[] frame) {
		// The parser is chosen by the command byte, for example 0x7 for a notification or 0x4 for
		// a read response.
		return DiceController.getPacketHandler().get(frame[0]).parse(die, frame);
	}

	@Test
	public void slipFramesEscapeTheirMarkersAndDropOverlongFrames() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// Holds both SLIP markers, 0xC0 and 0xDB, so that both escapes are exercised.
		byte[] data = bytes(0x7, 0xC0, 0x1, 0xDB, 0x5);
		new SlipOutputStream(wire).write(data);
		// Expected: END, 0x7, then 0xC0 sent as 0xDB 0xDC, then 0x1, then 0xDB sent as 0xDB 0xDD,
		// then 0x5 and END.
		assertArrayEquals(bytes(0xC0, 0x7, 0xDB, 0xDC, 0x1, 0xDB, 0xDD, 0x5, 0xC0), wire.toByteArray());

		byte[] overlong = new byte[9000];
		Arrays.fill(overlong, (byte) 0x9);
		// A one-byte frame and a 9000-byte frame of 0x9 now sit between two copies of data. The
		// reader must give one null for them and then the second copy whole.
		new SlipOutputStream(wire).write(bytes(0x9));
		wire.write(0xC0);
		wire.write(overlong);
		wire.write(0xC0);
		new SlipOutputStream(wire).write(data);
		SlipInputStream in = new SlipInputStream(new ByteArrayInputStream(wire.toByteArray()));
		HashMap<Byte, PacketParser<?>> none = new HashMap<>();
		assertArrayEquals(data, ((RawPacket) in.readPacket(die, none)).getRawData());
		assertNull(in.readPacket(die, none));
		assertArrayEquals(data, in.readPacket(die, none).getRawData());
		// The end of the stream gives no packet.
		FutureTask<Packet> end = new FutureTask<>(() -> in.readPacket(die, none));
		// A daemon thread with a five-second wait makes a read that blocks at the end of the
		// stream fail the test rather than hang it.
		Thread reading = new Thread(end);
		reading.setDaemon(true);
		reading.start();
		assertNull(end.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void requestsStartWithCommandAndLittleEndianId() {
		// 0x1234 goes out low byte first as 0x34 0x12. Below, the roll setting's id 0x0101 is
		// followed by the flag 1.
		assertArrayEquals(bytes(0x3, 0x34, 0x12), sent(new QueryPacket(0x1234)));
		assertArrayEquals(bytes(0x5, 0x01, 0x01, 1), sent(new SettingPacket(ProtocolCodes.ROLL, true)));
		DiceController.initiate(new int[8]);
		byte[] key = sent(new app.dralaza.HandlerPacket(ProtocolCodes.AUTH_KEY, DiceController.createAuthKeyRequest(0x00020003)));
		int[] expected = ChallengeCipher.computeResponse(new int[8], 0x00020003);
		// Three header bytes plus eight key bytes, each the low 8 bits of one cipher word computed
		// from the all-zero key.
		assertEquals(11, key.length);
		for (int i = 0; i < 8; i++) {
			assertEquals(expected[i] & 0xFF, key[3 + i] & 0xFF);
		}
	}

	@Test
	public void notificationsAndReadsReachTheirHandlers() {
		DiceController.registerDiceResponseListener(responses);
		// Roll: time 1, duration 0xE8 0x03 = 1000, flags 0 and face 5, heard as "roll 5 1000".
		read(bytes(0x7, 0x01, 0x01, 1, 0, 0, 0, 0xE8, 0x03, 0, 5)).handle(die);
		read(bytes(0x7, 0x08, 0x01, 1, 0, 0, 0, 6)).handle(die);
		// Tap axes are signed little-endian shorts: 0xFFFF is -1, 0x0002 is 2 and 0x8000 is
		// -32768.
		read(bytes(0x7, 0x09, 0x01, 1, 0, 0, 0, 0xFF, 0xFF, 2, 0, 0, 0x80)).handle(die);
		// A read response puts a status byte, 0 here, before the same roll layout, giving face 3
		// and duration 0.
		read(bytes(0x4, 0x01, 0x01, 0, 1, 0, 0, 0, 0, 0, 0, 3)).handle(die);
		read(bytes(0x6, 0x09, 0x01, 0)).handle(die);
		// A short notification is dropped; a failed read reports its status with no data.
		read(bytes(0x7, 0x01, 0x01, 1, 0)).handle(die);
		assertEquals(Arrays.asList("roll 5 1000", "face 6", "tap -1 2 -32768", "roll 3 0", "DATA_SOURCE_TAP null"), heard);
		Packet failedRead = read(bytes(0x4, 0x08, 0x01, 2));
		assertTrue(((ReadResponsePacket) failedRead).mode == 2);
	}

	@Test
	public void writeStatusesReachThePendingRequest() {
		DiceController.registerDiceResponseListener(responses);
		DiceController.runBlinkAnimation(die, 4, 250, 200, 50, 2, 100, 300, 10);
		byte[] animation = sent(DiceController.getPendingPacket(ProtocolCodes.LED_ANIMATION));
		// After the write header for id 514 come four zero bytes, then 2, 1 and 4, then 100 in
		// four bytes. Four six-byte frames follow, whose last two bytes are the little-endian
		// durations 250, 50, 200 and 0x012C = 300.
		assertArrayEquals(bytes(0x1, 0x02, 0x02, 0, 0, 0, 0, 2, 1, 4, 100, 0, 0, 0, 4,
				255, 255, 255, 255, 250, 0, 255, 255, 255, 128, 50, 0, 0, 0, 0, 0, 200, 0, 0, 0, 0, 0, 0x2C, 0x01), animation);
		// Status 0 reports the animation with no error, and status 3 reports a
		// DieCommunicationException.
		StatusResponse.CREATOR.parse(die, bytes(0x2, 0x02, 0x02, 0)).handle(die);
		StatusResponse.CREATOR.parse(die, bytes(0x2, 0x02, 0x02, 3)).handle(die);
		assertEquals("animation null", heard.get(0));
		assertTrue(((String) heard.get(1)).contains("DieCommunicationException"));
	}

	@Test
	public void authenticationAnswersTheChallengeAndFailsOnARefusal() {
		DiceController.initiate(new int[8]);
		DiceController.registerDiceConnectionListener(connections);
		AuthChallengeResponse challenge = AuthChallengeResponse.CREATOR.create(die, bytes(1, 2, 3, 4));
		// The four challenge bytes are read low byte first, so 1, 2, 3, 4 become 0x04030201.
		assertEquals(0x04030201, challenge.getChallenge());
		// A read status of 0 makes the challenge queue the key packet that is checked below.
		challenge.handleReadResponse(die, 0);
		byte[] key = sent(DiceController.getPendingPacket(ProtocolCodes.AUTH_KEY));
		int[] expected = ChallengeCipher.computeResponse(new int[8], 0x04030201);
		for (int i = 0; i < 8; i++) {
			assertEquals(expected[i] & 0xFF, key[3 + i] & 0xFF);
		}
		assertTrue(heard.isEmpty());

		// A verdict of 1 and a challenge read with status 5 each report one
		// AuthenticationException to the connection listener.
		AuthStatusResponse.CREATOR.create(die, bytes(1)).handleReadResponse(die, 0);
		challenge.handleReadResponse(die, 5);
		assertEquals(2, heard.size());
		assertTrue(heard.get(0) instanceof AuthenticationException);
		assertTrue(heard.get(1) instanceof AuthenticationException);
	}
}
