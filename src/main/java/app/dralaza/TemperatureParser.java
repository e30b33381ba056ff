/*
 * Decodes a six-byte temperature payload, made of a timestamp and a signed reading in tenths, and
 * reports it through the event broadcaster. The decoded value is kept in the temperature field,
 * which the notification and read-response callbacks pass on, so parseBytes must run before them.
 * Subscription changes carry the temperature data source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TemperatureData;

public class TemperatureParser extends PacketHandler {
    private static final String TAG = TemperatureParser.class.getSimpleName();
    public static final PayloadFactory<TemperatureParser> FACTORY = new PayloadFactory<TemperatureParser>() {
        @Override
        public TemperatureParser create(Die d, byte[] payload) {
            TemperatureParser temperatureHandler = new TemperatureParser();
            temperatureHandler.parseBytes(d, payload);
            return temperatureHandler;
        }

        @Override
        public TemperatureParser createEmpty() {
            return new TemperatureParser();
        }
    };

    private TemperatureData temperature;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        TemperatureData data = new TemperatureData();

        // Little-endian four-byte timestamp, lowest byte first.
        data.timestamp = (payloadBuffer.get() & 0xFF)
                | ((payloadBuffer.get() & 0xFF) << 8)
                | ((payloadBuffer.get() & 0xFF) << 16)
                | ((payloadBuffer.get() & 0xFF) << 24);

        int rawTemp = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);
        // Turns the unsigned 16-bit value into a signed one: F6 FF gives 65526, then -10.
        if (rawTemp >= (1 << 15)) {
            rawTemp = rawTemp - (1 << 16);
        }

        // Scaled by one tenth: -10 becomes -1.0, and E7 00 (231) becomes 23.1.
        data.temperature = (1.f * rawTemp) / 10.f;

        this.temperature = data;

        return payloadBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyTemperatureReadout(die, this.temperature, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyTemperatureReadout(die, this.temperature, null);
        } else {
            // On failure the previous reading goes out, null if never parsed, with an exception
            // holding the GATT status.
            DiceEventBroadcaster.notifyTemperatureReadout(die, this.temperature, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_TEMPERATURE);
    }

}
