/*
 * Carries an accelerometer sampling interval and range as a three-byte payload: two bytes of
 * interval, low byte first, then one byte of range. emptyBuffer encodes the fields for a write,
 * parseBytes decodes them from a reply, and the two response handlers turn the GATT status of a
 * write or read into either a follow-up SettingPacket or an event on DiceEventBroadcaster.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;

public class AccelerometerSettings extends PacketHandler {
    private static final String TAG = AccelerometerSettings.class.getSimpleName();

    /**
     * create decodes the bytes at once, so a payload shorter than three bytes throws from the
     * buffer reads; createEmpty leaves interval and range at 0.
     */
    public final static PayloadFactory<AccelerometerSettings> CREATOR = new PayloadFactory<AccelerometerSettings>() {
        @Override
        public AccelerometerSettings create(Die localDie, byte[] bytes) {
            AccelerometerSettings rsp = new AccelerometerSettings();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public AccelerometerSettings createEmpty() {
            return new AccelerometerSettings();
        }
    };

    private int interval;
    private int range;

    public AccelerometerSettings() {
    }

    public AccelerometerSettings(int interval, int range) {
        this.interval = interval;
        this.range = range;
    }

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Little-endian 16-bit read: bytes F4 01 give 0xF4 | 0x01 << 8 = 500, and the result is
        // always 0..65535.
        interval = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8;
        // Not masked, so range reads as a signed byte and only values 0..127 come back unchanged.
        range = buffer.get();

        return buffer;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        // Only the low 16 bits of interval are written, so 70000 becomes 4464; the buffer is
        // returned with its position at 3, after the last put.
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put((byte) (interval & 0xFF));
        buffer.put((byte) ((interval & 0xFF00) >> 8));
        buffer.put((byte) (range & 0xFF));
        return buffer;
    }

    @Override
    public void handleWriteResponse(Die localDie, int status) {
        // A successful write is followed by a SettingPacket for the accelerometer code; any other
        // status goes to subscribers with the accelerometer data source.
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceController.sendPacket(new SettingPacket(ProtocolCodes.ACCELEROMETER, true), localDie);
        else
            DiceEventBroadcaster.notifySubscriptionConfigurationStatus(localDie, status, Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        // The success branch reports the interval and range that parseBytes filled in, so an
        // unparsed instance reports zeros.
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceEventBroadcaster.notifyAccelerometerSettingsIgnored(localDie, interval, range);
        else
            DiceEventBroadcaster.notifySubscriptionIgnored(localDie, status, Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
    }
}
