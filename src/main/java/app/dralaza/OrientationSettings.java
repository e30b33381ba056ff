/*
 * Carries an orientation reporting interval as a two-byte payload, low byte first. emptyBuffer
 * encodes the interval for a write and parseBytes decodes it from a reply; a successful write is
 * followed by a SettingPacket for the orientation code, and read or write failures are reported to
 * DiceEventBroadcaster with the orientation data source and the GATT status.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;

public class OrientationSettings extends PacketHandler {
    private static final String TAG = OrientationSettings.class.getSimpleName();

    /**
     * create decodes straight away, so fewer than two bytes throws from the buffer reads;
     * createEmpty leaves interval at 0.
     */
    public final static PayloadFactory<OrientationSettings> CREATOR = new PayloadFactory<OrientationSettings>() {
        @Override
        public OrientationSettings create(Die localDie, byte[] bytes) {
            OrientationSettings rsp = new OrientationSettings();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public OrientationSettings createEmpty() {
            return new OrientationSettings();
        }
    };

    private int interval;

    public OrientationSettings() {
    }

    public OrientationSettings(int interval) {
        this.interval = interval;
    }

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Bytes 10 27 decode as 0x10 | 0x27 << 8 = 10000; the result is always 0..65535.
        interval = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8;
        return buffer;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        // Interval above 65535 keeps only its low 16 bits, e.g. 65536 is sent as 0; the buffer's
        // position is 2 on return.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put((byte) (interval & 0xFF));
        buffer.put((byte) ((interval & 0xFF00) >> 8));
        return buffer;
    }

    @Override
    public void handleWriteResponse(Die localDie, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceController.sendPacket(new SettingPacket(ProtocolCodes.ORIENTATION, true), localDie);
        else
            DiceEventBroadcaster.notifySubscriptionConfigurationStatus(localDie, status, Constants.DataSource.DATA_SOURCE_ORIENTATION);
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        // Reports the interval stored by parseBytes, or 0 if parsing never ran.
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceEventBroadcaster.notifyOrientationSettingsIgnored(localDie, interval);
        else
            DiceEventBroadcaster.notifySubscriptionIgnored(localDie, status, Constants.DataSource.DATA_SOURCE_ORIENTATION);
    }
}
