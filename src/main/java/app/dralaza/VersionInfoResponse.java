/*
 * Decodes the die's version report and finishes authentication with it. parseBytes reads a fixed
 * little-endian layout into fields; handleReadResponse, on a successful read, copies them onto the
 * Die and accepts the die only if its software major version is no higher than DiceController's
 * maximum supported major. Acceptance marks the die authenticated, advances the authentication
 * queue and reports the connection; rejection or a failed read disconnects the die, advances the
 * queue and reports the failure.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.exception.UnsupportedSoftwareVersion;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

public class VersionInfoResponse extends PacketHandler {
    private static final String TAG = VersionInfoResponse.class.getSimpleName();

    public static final PayloadFactory<VersionInfoResponse> CREATOR = new PayloadFactory<VersionInfoResponse>() {
        @Override
        public VersionInfoResponse create(Die localDie, byte[] bytes) {
            VersionInfoResponse rsp = new VersionInfoResponse();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public VersionInfoResponse createEmpty() {
            return new VersionInfoResponse();
        }
    };

    /**
     * Filled with three 32-bit words from the first twelve payload bytes.
     */
    private int[] uniqueId = new int[3];
    private SoftwareVersion softwareVersion;
    private int buildNumber;

    private HardwareVersion hardwareVersion;

    private int revision;
    private int state;
    private int flags;
    private long uptime;

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        // Layout: 12 bytes of id, 4 of build number, 4 of software version, 2 of hardware version,
        // one byte each for state, revision and flags, then 4 bytes of uptime; 25 bytes are
        // required before uptime, and a shorter payload throws BufferUnderflowException out of
        // this method.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        uniqueId[0] = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 |
                (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 24;
        uniqueId[1] = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 |
                (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 24;
        uniqueId[2] = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 |
                (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 24;

        buildNumber = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 |
                (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 24;

        // The first two bytes are passed signed; the last two form a 16-bit little-endian value,
        // e.g. 2C 01 gives 300.
        softwareVersion = new SoftwareVersion(buffer.get(), buffer.get(),
                (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8);

        hardwareVersion = new HardwareVersion(buffer.get(), buffer.get());

        // Masked, so state and the two bytes after it are each 0..255.
        state = buffer.get() & 0xff;

        revision = buffer.get() & 0xFF;
        flags = buffer.get() & 0xFF;

        // Uptime is optional: a payload of 25 to 28 bytes runs out inside these reads and uptime
        // becomes 1 instead of an exception.
        try {
            uptime = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 |
                    (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 24;
        } catch (Exception e) {
            uptime = 1;
        }

        return buffer;
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {

            // Each parsed field goes to the Die setter on its line; the pairing is positional, so
            // a change to the parse layout means checking every call here.
            localDie.setLedCount(state);
            localDie.setSoftwareVersion(softwareVersion);
            localDie.setHardwareVersion(hardwareVersion);
            localDie.setFaceCount(revision);
            localDie.setAnimFps(flags);
            localDie.setUid(uniqueId);
            localDie.setStatus(buildNumber);
            localDie.setModelNumber(uptime);

            // Equal majors pass: with a maximum of 3, a die reporting 3 is accepted and one
            // reporting 4 is rejected with UnsupportedSoftwareVersion.
            boolean isSupported = DiceController.getMaxSupportedMajorSoftwareVersion().getMajor() >= softwareVersion.getMajor();
            if (isSupported) {
                DiceLog.debug(TAG, "AUTH Die " + localDie.getAddress() + ", authenticated OK!");
                DiceController.onDieAuthenticated(localDie);
                // The queue is advanced on both outcomes, so it moves on whichever branch runs.
                DiceController.continueAuthenticationQueue();

                DiceEventBroadcaster.notifyConnectionEstablished(localDie);
            } else {
                DiceLog.error(TAG, "AUTH Die " + localDie.getAddress() + ", failed to authenticate!");

                DiceController.onDieAuthenticationFailed(localDie);
                DiceController.disconnectDie(localDie);
                DiceController.continueAuthenticationQueue();

                DiceEventBroadcaster.notifyConnectionFailed(localDie, new UnsupportedSoftwareVersion(localDie, softwareVersion));
            }
        } else {
            DiceLog.error(TAG, "AUTH Die " + localDie.getAddress() + ", failed to authenticate!");

            DiceController.onDieAuthenticationFailed(localDie);
            DiceController.disconnectDie(localDie);
            DiceController.continueAuthenticationQueue();

            DiceEventBroadcaster.notifyConnectionFailed(localDie, new AuthenticationException("Die " + localDie.getAddress() + "has failed to authenticate: Status: " + status));
        }
    }

    /**
     * Eight single-bit masks covering one byte, 0x01 through 0x80; test a byte with (value &
     * FLAG_x) != 0, e.g. 0x05 has FLAG_01 and FLAG_04 set.
     */
    public class Capabilities {
        public static final int FLAG_01 = 1 << 0;
        public static final int FLAG_02 = 1 << 1;
        public static final int FLAG_04 = 1 << 2;
        public static final int FLAG_08 = 1 << 3;
        public static final int FLAG_10 = 1 << 4;
        public static final int FLAG_20 = 1 << 5;
        public static final int FLAG_40 = 1 << 6;
        public static final int FLAG_80 = 1 << 7;
    }
}
