/*
 * Decodes an accelerometer packet from a die into one reading per sensor flagged in the packet and
 * forwards each reading through DiceEventBroadcaster. FACTORY creates an instance and parses the
 * payload in one step. parseBytes stores the readings in a field that handleNotification and
 * handleReadResponse later walk, so parsing must happen before either handler runs.
 * handleNotifyResponse ignores the payload and only reports the subscription status for the
 * accelerometer source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.AccelerometerData;

/**
 * The type Accelerometer response.
 */
public class AccelerometerResponse extends PacketHandler {
    private static final String TAG = AccelerometerResponse.class.getSimpleName();
    /**
     * The constant FACTORY.
     */
    public static final PayloadFactory<AccelerometerResponse> FACTORY = new PayloadFactory<AccelerometerResponse>() {
        @Override
        public AccelerometerResponse create(Die die, byte[] bytes) {
            AccelerometerResponse response = new AccelerometerResponse();
            response.parseBytes(die, bytes);
            return response;
        }

        @Override
        public AccelerometerResponse createEmpty() {
            return new AccelerometerResponse();
        }
    };

    private AccelerometerData[] accelerometerReadings;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] bytes) {
        ByteBuffer accBuffer = ByteBuffer.wrap(bytes);
        // Four bytes, least significant first. The top byte is widened to long before its shift so
        // that a high bit of 1 cannot make the timestamp negative: bytes 00 00 00 80 give
        // 2147483648.
        long timestamp = (accBuffer.get() & 0xFF) | ((accBuffer.get() & 0xFF) << 8) | ((accBuffer.get() & 0xFF) << 16) | ((long) (accBuffer.get() & 0xFF) << 24);
        byte flags = accBuffer.get();

        int activeSensors = 0;
        // Counts the set bits of the flags byte, where each set bit means one six-byte sensor
        // record follows. For example, flags 0x05 gives two readings and 12 more bytes.
        for (int i = 0; i < 8; i++) {
            activeSensors += 1 & (flags >> i);
        }

        AccelerometerData[] readings;
        readings = new AccelerometerData[activeSensors];
        // Records appear in ascending bit order, and j tracks the next free slot so the readings
        // stay packed. A payload shorter than the flags promise makes get throw
        // BufferUnderflowException.
        for (int i = 0, j = 0; i < 8; i++) {
            int currentSensor = 1 << i;
            if ((flags & currentSensor) != 0) {
                readings[j] = new AccelerometerData();
                readings[j].flags = currentSensor;
                readings[j].timestamp = timestamp;
                // Little-endian 16-bit value; the cast to short makes it signed, so bytes FF FF
                // give -1 and bytes 34 12 give 4660.
                short x = (short) ((accBuffer.get() & 0xFF) | ((accBuffer.get() & 0xFF) << 8));
                readings[j].x = x >= 0x8000 ? x - 0x10000 : x;
                short y = (short) ((accBuffer.get() & 0xFF) | ((accBuffer.get() & 0xFF) << 8));
                readings[j].y = y >= 0x8000 ? y - 0x10000 : y;
                short z = (short) ((accBuffer.get() & 0xFF) | ((accBuffer.get() & 0xFF) << 8));
                readings[j].z = z >= 0x8000 ? z - 0x10000 : z;

                j++;
            }
        }
        accelerometerReadings = readings;
        return accBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        for (int i = 0; i < accelerometerReadings.length; i++) {
            DiceEventBroadcaster.notifyAccelerometerReadout(die, accelerometerReadings[i], null);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for (int i = 0; i < accelerometerReadings.length; i++) {
                DiceEventBroadcaster.notifyAccelerometerReadout(die, accelerometerReadings[i], null);
            }
        } else {
            DiceEventBroadcaster.notifyAccelerometerReadout(die, null, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
    }
}
