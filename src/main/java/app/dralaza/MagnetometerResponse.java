/*
 * Decodes a magnetometer packet into one reading per sensor flagged in the packet and broadcasts
 * each reading. parseBytes fills the readings array, which handleNotification and a successful
 * handleReadResponse then walk, so parsing must come first. handleNotifyResponse only reports the
 * subscription status for the magnetometer source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.MagnetometerData;

/**
 * The type Magnetometer response.
 */
public class MagnetometerResponse extends PacketHandler {
    /**
     * The constant FACTORY.
     */
    public static final PayloadFactory<MagnetometerResponse> FACTORY = new PayloadFactory<MagnetometerResponse>() {
        @Override
        public MagnetometerResponse create(Die die, byte[] bytes) {
            MagnetometerResponse response = new MagnetometerResponse();
            response.parseBytes(die, bytes);
            return response;
        }

        @Override
        public MagnetometerResponse createEmpty() {
            return new MagnetometerResponse();
        }
    };

    private MagnetometerData[] magnetometerReadings;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] bytes) {
        ByteBuffer magBuffer = ByteBuffer.wrap(bytes);
        // Four bytes, least significant first, form one timestamp that is shared by every reading
        // in the packet.
        long timestamp = (magBuffer.get() & 0xFF) | ((magBuffer.get() & 0xFF) << 8) | ((magBuffer.get() & 0xFF) << 16) | ((magBuffer.get() & 0xFF) << 24);

        // Each set bit of this byte stands for one sensor whose six-byte record follows in the
        // payload.
        byte flags = magBuffer.get();

        // Counting the set bits sizes the array before any record is read. For example, flags 0x03
        // gives two readings and needs 4 + 1 + 12 = 17 bytes in total.
        int activeSensors = 0;
        for (int i = 0; i < 8; i++) {
            activeSensors += 1 & (flags >> i);
        }

        MagnetometerData[] readings;
        readings = new MagnetometerData[activeSensors];
        // Bits are scanned from lowest to highest, so the readings come out in bit order. Each
        // reading's flags field holds only its own bit, such as 2 for bit 1.
        for (int i = 0, j = 0; i < 8; i++) {
            int currentSensor = 1 << i;
            if ((flags & currentSensor) != 0) {
                readings[j] = new MagnetometerData();
                readings[j].flags = currentSensor;
                readings[j].timestamp = timestamp;
                // Each axis is a little-endian 16-bit value made signed by the short cast, so
                // bytes 00 80 give -32768.
                short x = (short) ((magBuffer.get() & 0xFF) | ((magBuffer.get() & 0xFF) << 8));
                readings[j].x = x >= 0x8000 ? x - 0x10000 : x;
                short y = (short) ((magBuffer.get() & 0xFF) | ((magBuffer.get() & 0xFF) << 8));
                readings[j].y = y >= 0x8000 ? y - 0x10000 : y;
                short z = (short) ((magBuffer.get() & 0xFF) | ((magBuffer.get() & 0xFF) << 8));
                readings[j].z = z >= 0x8000 ? z - 0x10000 : z;

                j++;
            }
        }
        magnetometerReadings = readings;
        return magBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        for (int i = 0; i < magnetometerReadings.length; i++) {
            DiceEventBroadcaster.notifyMagnetometerReadout(die, magnetometerReadings[i], null);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for (int i = 0; i < magnetometerReadings.length; i++) {
                DiceEventBroadcaster.notifyMagnetometerReadout(die, magnetometerReadings[i], null);
            }
        } else {
            // A failed read yields a single event with a null reading and the exception, not one
            // event per sensor.
            DiceEventBroadcaster.notifyMagnetometerReadout(die, null, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
    }
}
