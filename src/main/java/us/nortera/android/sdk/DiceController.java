/*
 * Static hub between the app and its dice. connect opens a die's socket under a timeout. On
 * success the die gets a control unit with its own threads, listeners hear of it, and it joins a
 * queue in which only the head has its challenge read, so dice authenticate one at a time.
 * Outgoing packets reach the die's unit through sendPacket, and onPacketReceived queues incoming
 * ones on that unit before each packet handles itself. Static tables pick a parser by the answer's
 * command byte and a payload factory by characteristic id.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dralaza.AccelerometerResponse;
import app.dralaza.AccelerometerSettings;
import app.dralaza.AckPayload;
import app.dralaza.AnimationData;
import app.dralaza.AuthChallengeResponse;
import app.dralaza.AuthKeyRequest;
import app.dralaza.AuthStatusResponse;
import app.dralaza.BatteryResponse;
import app.dralaza.BluetoothDieConnector;
import app.dralaza.CapacitiveSettings;
import app.dralaza.ConnectionCallback;
import app.dralaza.FaceResponse;
import app.dralaza.FrameGroup;
import app.dralaza.HandlerPacket;
import app.dralaza.LedAnimationPayload;
import app.dralaza.LedFrame;
import app.dralaza.MagnetometerResponse;
import app.dralaza.MagnetometerSettings;
import app.dralaza.ModeRequest;
import app.dralaza.NotificationPacket;
import app.dralaza.OrientationResponse;
import app.dralaza.OrientationSettings;
import app.dralaza.Packet;
import app.dralaza.PacketHandler;
import app.dralaza.PacketParser;
import app.dralaza.PayloadFactory;
import app.dralaza.PowerModeParser;
import app.dralaza.ProximityResponse;
import app.dralaza.QueryPacket;
import app.dralaza.ReadResponsePacket;
import app.dralaza.ResponsePacket;
import app.dralaza.RollParser;
import app.dralaza.SettingPacket;
import app.dralaza.StatusResponse;
import app.dralaza.StoragePacket;
import app.dralaza.TapParser;
import app.dralaza.TemperatureParser;
import app.dralaza.TimeoutThread;
import app.dralaza.TouchParser;
import app.dralaza.VersionInfoResponse;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * Connects dice, authenticates them one at a time, and sends them requests.
 *
 * <p>Frames travel SLIP-encoded over the die's RFCOMM socket. Every frame begins with the header
 * of {@link Packet}: a command byte, then the characteristic id as 16 bits, low byte first.
 * Requests: 0x1 write (header and the handler's bytes), 0x3 read (header only), 0x5 subscribe
 * (header and a flag byte). Answers: 0x2 write status (header and a status byte), 0x4 read
 * response (header, a status byte and, when it is 0, the data), 0x6 subscribe status (header and
 * a status byte), 0x7 notification (header and the data).
 */
public class DiceController {
    private static final String TAG = DiceController.class.getSimpleName();

    /**
     * Command bytes of the four answer frames a die sends; they are the keys of packetParsers
     * below.
     */
    private static final byte WRITE_RESPONSE = 0x2;
    private static final byte READ_RESPONSE = 0x4;
    private static final byte SUBSCRIBE_RESPONSE = 0x6;
    private static final byte NOTIFICATION = 0x7;

    /**
     * Given together with the connector to the timer that connect starts: 15000 ms, that is 15
     * seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 15000;

    /**
     * The version that getMaxSupportedMajorSoftwareVersion hands out; this class does not compare
     * anything against it itself.
     */
    private static final SoftwareVersion MAX_SUPPORTED_SOFTWARE_VERSION = new SoftwareVersion(1, 0, 0);

    /**
     * Maps a characteristic id to the factory for its payload handler. It is filled once in the
     * static block below and afterwards only read through getHandlerFactory, which falls back to
     * UNKNOWN_FACTORY.
     */
    private static final Map<Integer, PayloadFactory<?>> handlerFactories = new HashMap<>();

    static {
        handlerFactories.put(ProtocolCodes.ROLL, RollParser.FACTORY);
        handlerFactories.put(ProtocolCodes.MAGNETOMETER, MagnetometerResponse.FACTORY);
        handlerFactories.put(ProtocolCodes.ACCELEROMETER, AccelerometerResponse.FACTORY);
        handlerFactories.put(ProtocolCodes.TEMPERATURE, TemperatureParser.FACTORY);
        handlerFactories.put(ProtocolCodes.TOUCH, TouchParser.FACTORY);
        handlerFactories.put(ProtocolCodes.CAPACITIVE, ProximityResponse.FACTORY);
        handlerFactories.put(ProtocolCodes.ORIENTATION, OrientationResponse.FACTORY);
        handlerFactories.put(ProtocolCodes.FACE, FaceResponse.FACTORY);
        handlerFactories.put(ProtocolCodes.TAP, TapParser.FACTORY);
        handlerFactories.put(ProtocolCodes.POWER_MODE, PowerModeParser.FACTORY);
        handlerFactories.put(ProtocolCodes.BATTERY, BatteryResponse.FACTORY);
        handlerFactories.put(ProtocolCodes.VERSION_INFO, VersionInfoResponse.CREATOR);
        handlerFactories.put(ProtocolCodes.LED_ANIMATION, LedAnimationPayload.FACTORY);
        handlerFactories.put(ProtocolCodes.SLEEP, AckPayload.FACTORY);
        handlerFactories.put(ProtocolCodes.MODE, ModeRequest.CREATOR);
        handlerFactories.put(ProtocolCodes.ACCELEROMETER_SETTINGS, AccelerometerSettings.CREATOR);
        handlerFactories.put(ProtocolCodes.STORAGE, StoragePacket.FACTORY);
        handlerFactories.put(ProtocolCodes.MAGNETOMETER_SETTINGS, MagnetometerSettings.CREATOR);
        handlerFactories.put(ProtocolCodes.CAPACITIVE_SETTINGS, CapacitiveSettings.CREATOR);
        handlerFactories.put(ProtocolCodes.ORIENTATION_SETTINGS, OrientationSettings.CREATOR);
        handlerFactories.put(ProtocolCodes.AUTH_CHALLENGE, AuthChallengeResponse.CREATOR);
        handlerFactories.put(ProtocolCodes.AUTH_KEY, AuthKeyRequest.CREATOR);
        handlerFactories.put(ProtocolCodes.AUTH_STATUS, AuthStatusResponse.CREATOR);
    }

    /** Any other characteristic gets a plain handler, which only logs. */
    private static final PayloadFactory<PacketHandler> UNKNOWN_FACTORY = new PayloadFactory<PacketHandler>() {
        @Override
        public PacketHandler create(Die die, byte[] bytes) {
            // Each call builds a new handler; the die and bytes are ignored.
            return new PacketHandler();
        }

        @Override
        public PacketHandler createEmpty() {
            return new PacketHandler();
        }
    };

    /**
     * Keyed by Byte: the byte constants are autoboxed on put, so a lookup must also pass a Byte,
     * because an int key would box to Integer and find nothing.
     */
    private static final Map<Byte, PacketParser<?>> packetParsers = new HashMap<>();

    static {
        packetParsers.put(WRITE_RESPONSE, StatusResponse.CREATOR);
        packetParsers.put(READ_RESPONSE, ReadResponsePacket.PARSER);
        packetParsers.put(SUBSCRIBE_RESPONSE, ResponsePacket.PARSER);
        packetParsers.put(NOTIFICATION, NotificationPacket.PARSER);
    }

    /**
     * Stored by initiate and read by createAuthKeyRequest; it is null until initiate runs.
     */
    private static int[] developerKey;

    /**
     * One control unit per connected die, added in the connection callback and removed by
     * disconnectDie. It is a concurrent map because sendPacket and onPacketReceived read it while
     * connections and disconnects change it.
     */
    private static final Map<Die, DieControlUnit> controlUnits = new ConcurrentHashMap<>();

    /** Connected dice waiting to be authenticated; the first one is being authenticated. */
    private static final LinkedList<Die> authenticationQueue = new LinkedList<>();

    private static final Map<Die, Long> lastAuthenticationTimes = new ConcurrentHashMap<>();

    /** The last write sent to each characteristic, so its status reaches the payload. */
    private static final Map<Integer, HandlerPacket> pendingPackets = new ConcurrentHashMap<>();

    private DiceController() {
    }

    /**
     * The array is kept as given, not copied, so later changes to the caller's array reach every
     * key computed afterwards.
     */
    public static void initiate(int[] key) {
        developerKey = key;
    }

    /**
     * These four register/unregister methods only forward to DiceEventBroadcaster, which keeps the
     * listener lists.
     */
    public static void registerDiceConnectionListener(DiceConnectionListener listener) {
        DiceEventBroadcaster.addConnectionListener(listener);
    }

    public static void unregisterDiceConnectionListener(DiceConnectionListener listener) {
        DiceEventBroadcaster.removeConnectionListener(listener);
    }

    public static void registerDiceResponseListener(DiceResponseListener listener) {
        DiceEventBroadcaster.addResponseListener(listener);
    }

    public static void unregisterDiceResponseListener(DiceResponseListener listener) {
        DiceEventBroadcaster.removeResponseListener(listener);
    }

    /**
     * Opens the die's socket; once it is open the die's threads start and it joins the
     * authentication queue.
     */
    public static void connect(Die die) {
        // A one-element array lets the callback, created before the connector exists, reach the
        // connector. The anonymous class may capture only effectively final locals, and
        // connector[0] is set right after.
        final BluetoothDieConnector[] connector = new BluetoothDieConnector[1];
        connector[0] = new BluetoothDieConnector(die, new ConnectionCallback() {
            @Override
            public void onSuccess(Die die) {
                // The unit goes into controlUnits before its threads start and before listeners
                // hear of the die, so packets sent by a listener or received by the threads find
                // the unit.
                DieControlUnit unit = new DieControlUnit(die);
                unit.setConnector(connector[0]);
                controlUnits.put(die, unit);
                unit.startThreads();
                DieConnectionNotifier.notifyConnected(die);
                // Adding and checking the size happen under one lock. A die that finds the queue
                // empty becomes its head and has its challenge read at once; any other die waits.
                // For example, if A then B connect, A is queried at once and B waits until A
                // leaves and continueAuthenticationQueue is called.
                synchronized (authenticationQueue) {
                    authenticationQueue.add(die);
                    if (authenticationQueue.size() == 1) {
                        readChallenge(die);
                    }
                }
            }

            @Override
            public void onFailure(Die die, Exception e) {
                DiceEventBroadcaster.notifyConnectionFailed(die, e);
            }
        }, BluetoothManipulator.getAppContext());
        // The timer is given the connector and started before the connector, so its 15 seconds are
        // counted from before the connection attempt begins.
        TimeoutThread timer = new TimeoutThread(CONNECT_TIMEOUT_MS, connector[0]);
        connector[0].setTimer(timer);
        timer.start();
        connector[0].start();
    }

    /**
     * Queries the challenge characteristic; the die's answer comes back later through
     * onPacketReceived like any other packet.
     */
    private static void readChallenge(Die die) {
        sendPacket(new QueryPacket(ProtocolCodes.AUTH_CHALLENGE), die);
    }

    /** Starts the authentication of the die now first in the queue, if any. */
    public static void continueAuthenticationQueue() {
        // Peek, not poll: the die stays at the head until onDieAuthenticated or
        // onDieAuthenticationFailed removes it. On an empty queue nothing is sent.
        synchronized (authenticationQueue) {
            Die next = authenticationQueue.peek();
            if (next != null) {
                readChallenge(next);
            }
        }
    }

    /**
     * Removing the die does not start the next one; continueAuthenticationQueue must be called for
     * that.
     */
    public static void onDieAuthenticated(Die die) {
        leaveAuthenticationQueue(die);
    }

    public static void onDieAuthenticationFailed(Die die) {
        leaveAuthenticationQueue(die);
    }

    /**
     * remove drops the die wherever it stands and does nothing if it is absent, so disconnectDie
     * can call it for any die.
     */
    private static void leaveAuthenticationQueue(Die die) {
        synchronized (authenticationQueue) {
            authenticationQueue.remove(die);
        }
    }

    public static void setLastAuthenticationTime(Die die, long time) {
        lastAuthenticationTimes.put(die, time);
    }

    /** The key answering the die's challenge, computed from the developer key. */
    public static AuthKeyRequest createAuthKeyRequest(int challenge) {
        // ChallengeCipher turns the stored key and the die's challenge into key words. Each word
        // is copied into the request at its own index, so the request gets exactly as many key
        // entries as the response has.
        int[] response = ChallengeCipher.computeResponse(developerKey, challenge);
        AuthKeyRequest request = new AuthKeyRequest();
        for (int i = 0; i < response.length; i++) {
            request.setKey(i, response[i]);
        }
        return request;
    }

    public static SoftwareVersion getMaxSupportedMajorSoftwareVersion() {
        return MAX_SUPPORTED_SOFTWARE_VERSION;
    }

    /**
     * The die leaves the authentication queue, its unit is removed and killed, and its socket is
     * closed. A die with no unit or no socket just skips that step, so this can run for a die that
     * never finished connecting.
     */
    public static void disconnectDie(Die die) {
        leaveAuthenticationQueue(die);
        DieControlUnit unit = controlUnits.remove(die);
        if (unit != null) {
            unit.kill();
        }
        BluetoothSocket socket = die.getSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // A failed close is only logged at debug level; by then the die is already out of
                // the queue and the unit map.
                DiceLog.debugException(TAG, "Failed to close the socket of die " + die.getAddress(), e);
            }
        }
    }

    public static void disconnectAllDice() {
        // Iterates over a copy of the keys, because disconnectDie removes entries from
        // controlUnits during the loop.
        for (Die die : new ArrayList<>(controlUnits.keySet())) {
            disconnectDie(die);
        }
    }

    /**
     * Sends a setting packet with the flag set for the roll characteristic; the tap and face
     * methods below do the same for their characteristics.
     */
    public static void subscribeRolls(Die die) {
        sendPacket(new SettingPacket(ProtocolCodes.ROLL, true), die);
    }

    public static void subscribeTapReadouts(Die die) {
        sendPacket(new SettingPacket(ProtocolCodes.TAP, true), die);
    }

    public static void subscribeFaceReadouts(Die die) {
        sendPacket(new SettingPacket(ProtocolCodes.FACE, true), die);
    }

    /** Lit faces blink: on for duration, dimmed for fadeTime, off for interval. */
    public static void runBlinkAnimation(Die die, int ledMask, int duration, int interval, int fadeTime,
                                         int repetitions, int startDelay, int endDelay, int delayBetweenLeds) {
        // runAnimation appends a dark endDelay frame, so each lit face plays four frames per
        // cycle.
        runAnimation(die, ledMask, new LedFrame[]{
                new LedFrame(255, 255, 255, 255, duration),
                new LedFrame(255, 255, 255, 128, fadeTime),
                new LedFrame(0, 0, 0, 0, interval)}, repetitions, startDelay, endDelay, delayBetweenLeds);
    }

    /** Lit faces fade in for fadeTime, stay on for pauseOn, fade out for fadeTime, stay off for pauseOff. */
    public static void runFadeAnimation(Die die, int ledMask, int pauseOn, int pauseOff, int fadeTime,
                                        int repetitions, int startDelay, int endDelay, int delayBetweenLeds) {
        // With runAnimation's dark endDelay frame appended, each lit face plays five frames per
        // cycle. The first and third frames share level 128 and fadeTime.
        runAnimation(die, ledMask, new LedFrame[]{
                new LedFrame(255, 255, 255, 128, fadeTime),
                new LedFrame(255, 255, 255, 255, pauseOn),
                new LedFrame(255, 255, 255, 128, fadeTime),
                new LedFrame(0, 0, 0, 0, pauseOff)}, repetitions, startDelay, endDelay, delayBetweenLeds);
    }

    /**
     * One of the die's own animations on the lit faces for duration: a group without frames, and the
     * type in the length.
     */
    public static void runStandardAnimation(Die die, int ledMask, int duration, Constants.LedAnimationType type) {
        // The second argument, which runAnimation fills with repetitions, carries the type's index
        // here. The delay slot of the single empty group carries duration.
        AnimationData animation = new AnimationData(0, type.index(), ledMask & LedAnimationPayload.FLAG_ALL,
                new FrameGroup[]{new FrameGroup(duration, new LedFrame[0])});
        sendPacket(new HandlerPacket(ProtocolCodes.LED_ANIMATION, new LedAnimationPayload(animation)), die);
    }

    /**
     * The payload's face flags carry the mask and its length how often the cycle repeats; each lit
     * face gets a group of the cycle and a dark frame of endDelay, starting delayBetweenLeds after
     * the previous face.
     */
    private static void runAnimation(Die die, int ledMask, LedFrame[] cycle, int repetitions,
                                     int startDelay, int endDelay, int delayBetweenLeds) {
        // copyOf makes the array one slot longer, with null in the new last slot, which the next
        // line fills with the dark endDelay frame. The caller's cycle array is left unchanged.
        LedFrame[] frames = Arrays.copyOf(cycle, cycle.length + 1);
        frames[cycle.length] = new LedFrame(0, 0, 0, 0, endDelay);
        // Bits above FLAG_ALL are dropped, so the same masked value decides which faces get groups
        // and is sent as the flags.
        int flags = ledMask & LedAnimationPayload.FLAG_ALL;
        List<FrameGroup> groups = new ArrayList<>();
        // Only bits 0 to 5 are checked, one per face. Because groups.size() counts lit faces
        // rather than face numbers, mask 0b101 with startDelay 100 and delayBetweenLeds 50 gives
        // the first and third faces groups delayed 100 and 150.
        for (int face = 0; face < 6; face++) {
            if ((flags & (1 << face)) != 0) {
                // Every group shares the same frames array rather than a copy.
                groups.add(new FrameGroup(startDelay + groups.size() * delayBetweenLeds, frames));
            }
        }
        AnimationData animation = new AnimationData(0, repetitions, flags, groups.toArray(new FrameGroup[0]));
        sendPacket(new HandlerPacket(ProtocolCodes.LED_ANIMATION, new LedAnimationPayload(animation)), die);
    }

    /**
     * Hands out the live table, not a copy, for callers in this package to find a frame's parser
     * by its command byte.
     */
    static Map<Byte, PacketParser<?>> getPacketHandler() {
        return packetParsers;
    }

    /**
     * Packets for a die without a unit, such as one already disconnected, are dropped. Otherwise
     * they are only queued on the unit here.
     */
    public static void onPacketReceived(Die die, Packet packet) {
        DieControlUnit unit = controlUnits.get(die);
        if (unit != null) {
            unit.queuePacket(packet);
        }
    }

    /**
     * The packet itself decides what handling means, so dispatch needs no switch on its type here.
     */
    static void handlePacket(Die die, Packet packet) {
        packet.handle(die);
    }

    public static void sendPacket(Packet packet, Die die) {
        // A handler packet is recorded before it is sent, keyed by its characteristic, so the
        // status answer for it can find it through getPendingPacket. A later write to the same
        // characteristic replaces the earlier entry.
        if (packet instanceof HandlerPacket) {
            pendingPackets.put(packet.getArgument(), (HandlerPacket) packet);
        }
        DieControlUnit unit = controlUnits.get(die);
        // With no unit for the die, the packet is not sent and no error is raised.
        if (unit != null) {
            unit.submitPacket(packet);
        }
    }

    /**
     * Gives null when no handler packet was sent for that id.
     */
    public static HandlerPacket getPendingPacket(int id) {
        return pendingPackets.get(id);
    }

    public static PayloadFactory<?> getHandlerFactory(int id) {
        // Never returns null: an id missing from the table gets UNKNOWN_FACTORY, whose handler
        // only logs.
        PayloadFactory<?> factory = handlerFactories.get(id);
        return factory != null ? factory : UNKNOWN_FACTORY;
    }
}
