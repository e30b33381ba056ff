/*
 * Carries a magnetometer sampling interval and range as three bytes: a 16-bit interval, low byte
 * first, then a range byte. emptyBuffer builds the outgoing payload and parseBytes fills the
 * fields from a reply; after a write, success sends a SettingPacket for the magnetometer code and
 * failure reports the status, while after a read, success reports the parsed settings and failure
 * reports the status with the magnetometer data source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;

public class MagnetometerSettings extends PacketHandler {
    private static final String TAG = MagnetometerSettings.class.getSimpleName();

    /**
     * create parses at once, so a payload under three bytes throws from the buffer reads;
     * createEmpty leaves both fields 0.
     */
    public static final PayloadFactory<MagnetometerSettings> CREATOR = new PayloadFactory<MagnetometerSettings>() {
        @Override
        public MagnetometerSettings create(Die localDie, byte[] bytes) {
            MagnetometerSettings rsp = new MagnetometerSettings();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public MagnetometerSettings createEmpty() {
            return new MagnetometerSettings();
        }
    };

    private int interval;
    private int range;

    public MagnetometerSettings() {
    }

    public MagnetometerSettings(int interval, int range) {
        this.interval = interval;
        this.range = range;
    }

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Bytes 64 00 give 0x64 | 0x00 << 8 = 100; the value is always 0..65535.
        interval = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8;
        // Read signed, so only range values 0..127 survive a round trip unchanged; 200 written
        // comes back as -56.
        range = buffer.get();
        return buffer;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        // Interval is cut to 16 bits and range to 8 bits; the buffer is returned with its position
        // at 3.
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put((byte) (interval & 0xFF));
        buffer.put((byte) ((interval & 0xFF00) >> 8));
        buffer.put((byte) (range & 0xFF));
        return buffer;
    }

    @Override
    public void handleWriteResponse(Die localDie, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceController.sendPacket(new SettingPacket(ProtocolCodes.MAGNETOMETER, true), localDie);
        else
            DiceEventBroadcaster.notifySubscriptionConfigurationStatus(localDie, status, Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        // Reports the values parseBytes stored, so it must run after parsing to report real data.
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceEventBroadcaster.notifyMagnetometerSettingsIgnored(localDie, interval, range);
        else
            DiceEventBroadcaster.notifySubscriptionIgnored(localDie, status, Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
    }
}
