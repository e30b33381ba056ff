/*
 * Carries a capacitive sampling interval as a two-byte payload, low byte first. emptyBuffer
 * encodes it for a write and parseBytes decodes it from a reply; handleWriteResponse follows a
 * successful write with a SettingPacket for the capacitive code or reports the failure status, and
 * handleReadResponse reports the parsed interval or the read failure through DiceEventBroadcaster.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;

public class CapacitiveSettings extends PacketHandler {
    private static final String TAG = CapacitiveSettings.class.getSimpleName();

    /**
     * create decodes immediately, so fewer than two bytes throws from the buffer reads;
     * createEmpty leaves interval at 0.
     */
    public final static PayloadFactory<CapacitiveSettings> CREATOR = new PayloadFactory<CapacitiveSettings>() {
        @Override
        public CapacitiveSettings create(Die localDie, byte[] bytes) {
            CapacitiveSettings rsp = new CapacitiveSettings();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public CapacitiveSettings createEmpty() {
            return new CapacitiveSettings();
        }
    };

    private int interval;

    public CapacitiveSettings() {
    }

    public CapacitiveSettings(int interval) {
        this.interval = interval;
    }

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Bytes E8 03 decode as 0xE8 | 0x03 << 8 = 1000; the result is always 0..65535.
        interval = (buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8;
        return buffer;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        // Only the low 16 bits of interval are sent, and the buffer comes back with its position
        // at 2.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put((byte) (interval & 0xFF));
        buffer.put((byte) ((interval & 0xFF00) >> 8));
        return buffer;
    }

    @Override
    public void handleWriteResponse(Die localDie, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceController.sendPacket(new SettingPacket(ProtocolCodes.CAPACITIVE, true), localDie);
        } else {
            DiceEventBroadcaster.notifySubscriptionConfigurationStatus(localDie, status, Constants.DataSource.DATA_SOURCE_CAPACITIVE);
        }
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        // Relies on parseBytes having filled interval; an unparsed instance reports 0.
        if (status == BluetoothGatt.GATT_SUCCESS)
            DiceEventBroadcaster.notifyCapacitiveSettingsIgnored(localDie, interval);
        else
            DiceEventBroadcaster.notifySubscriptionIgnored(localDie, status, Constants.DataSource.DATA_SOURCE_CAPACITIVE);
    }
}
