/*
 * Decodes a twelve-byte touch payload, made of a timestamp and two 32-bit masks, logs it, and
 * reports it through the event broadcaster. parseBytes keeps the result in the touch field, which
 * the notification and read-response callbacks pass on, so parsing must come first. Subscription
 * changes are forwarded with the touch data source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TouchData;

public class TouchParser extends PacketHandler{
    private static final String TAG = TouchParser.class.getSimpleName();

    public static final PayloadFactory<TouchParser> FACTORY = new PayloadFactory<TouchParser>() {
        @Override
        public TouchParser create(Die d, byte[] payload) {
            TouchParser touchHandler = new TouchParser();
            touchHandler.parseBytes(d, payload);
            return touchHandler;
        }

        @Override
        public TouchParser createEmpty() {
            return new TouchParser();
        }
    };

    private TouchData touch;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        TouchData data = new TouchData();

        // Every field here is four bytes little-endian, with each byte masked with 0xFF so it is
        // not sign-extended.
        data.timestamp = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) |
                ((payloadBuffer.get() & 0xFF) << 16) | ((payloadBuffer.get() & 0xFF) << 24);

        // Bit n of the state mask sits in byte n/8 at bit n%8. For example, 01 00 00 00 sets only
        // bit 0, and a top byte of 80 sets bit 31, making the int negative.
        data.current_state_mask = (payloadBuffer.get() & 0xFF) |
                ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16) |
                ((payloadBuffer.get() & 0xFF) << 24);

        // The change mask uses the same byte layout as the state mask.
        data.change_mask = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) |
                ((payloadBuffer.get() & 0xFF) << 16) | ((payloadBuffer.get() & 0xFF) << 24);

        // Only the state mask and timestamp are logged.
        DiceLog.log(TAG, "released: " + Long.toHexString(data.current_state_mask) + " time: " + data.timestamp);

        this.touch = data;

        return payloadBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyTouchReadout(die, this.touch, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyTouchReadout(die, this.touch, null);
        } else {
            DiceEventBroadcaster.notifyTouchReadout(die, this.touch, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_TOUCH);
    }
}
