/*
 * Decodes a ten-byte tap payload, made of a timestamp and three signed axis readings, and reports
 * it through the event broadcaster. parseBytes stores the result in the tap field for the
 * notification and read-response callbacks to pass on, so parsing must come first. Subscription
 * changes are forwarded with the tap data source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TapData;

public class TapParser extends PacketHandler {

    private static final String TAG = TapParser.class.getSimpleName();
    public static final PayloadFactory<TapParser> FACTORY = new PayloadFactory<TapParser>() {
        @Override
        public TapParser create(Die d, byte[] payload) {
            TapParser tapHandler = new TapParser();
            tapHandler.parseBytes(d, payload);
            return tapHandler;
        }

        @Override
        public TapParser createEmpty() {
            return new TapParser();
        }
    };

    private TapData tap;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        TapData data = new TapData();

        // Little-endian four-byte timestamp, with each byte masked with 0xFF to avoid sign
        // extension.
        data.timestamp = (payloadBuffer.get() & 0xFF)
                | ((payloadBuffer.get() & 0xFF) << 8)
                | ((payloadBuffer.get() & 0xFF) << 16)
                | ((payloadBuffer.get() & 0xFF) << 24);

        // Each axis is two little-endian bytes read unsigned, giving 0 to 65535.
        data.x = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);
        // Values of 32768 and up are shifted down by 65536 to make them signed 16-bit: FE FF gives
        // 65534, then -2, while FF 7F stays 32767.
        if (data.x >= (1 << 15)) {
            data.x = data.x - (1 << 16);
        }

        data.y = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);
        if (data.y >= (1 << 15)) {
            data.y = data.y - (1 << 16);
        }

        data.z = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);
        if (data.z >= (1 << 15)) {
            data.z = data.z - (1 << 16);
        }

        this.tap = data;

        return payloadBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyTapReadout(die, this.tap, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyTapReadout(die, this.tap, null);
        } else {
            // A failed read still passes the last stored tap, with an exception carrying the GATT
            // status.
            DiceEventBroadcaster.notifyTapReadout(die, this.tap, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_TAP);
    }
}
