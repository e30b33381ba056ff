/*
 * Decodes an eight-byte roll payload from a die, logs it, and reports it through the event
 * broadcaster. parseBytes stores the decoded data in the roll field, which the notification and
 * read-response callbacks pass on, so parsing must come first. A handler from createEmpty keeps a
 * null roll until then. Subscription changes are forwarded with the roll data source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.RollData;

public class RollParser extends PacketHandler {
    private static final String TAG = RollParser.class.getSimpleName();
    public static final PayloadFactory<RollParser> FACTORY = new PayloadFactory<RollParser>() {
        @Override
        public RollParser create(Die d, byte[] payload) {
            RollParser rollHandler = new RollParser();
            rollHandler.parseBytes(d, payload);
            return rollHandler;
        }

        @Override
        public RollParser createEmpty() {
            return new RollParser();
        }
    };
    private RollData roll;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        RollData data = new RollData();

        // Bytes one to four form a little-endian timestamp, lowest byte first. Each byte is masked
        // with 0xFF so it is not sign-extended.
        data.timestamp = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16) |
                ((payloadBuffer.get() & 0xFF) << 24);

        // Bytes five and six form an unsigned little-endian duration: 34 12 gives 0x1234, or 4660.
        data.duration = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);

        // Byte seven holds the flags and byte eight the face, both unsigned 0 to 255. A payload
        // shorter than eight bytes throws BufferUnderflowException.
        data.flags = (payloadBuffer.get() & 0xFF);
        data.face = (payloadBuffer.get() & 0xFF);
        DiceLog.log(TAG, "[RollPacketParser] Roll: "
                + " Face: " + Integer.toHexString(data.face)
                + " Duration: " + Integer.toHexString(data.duration)
                + " Flags: " + Integer.toHexString(data.flags)
                + " Timestamp: " + Long.toHexString(data.timestamp)
        );

        this.roll = data;

        return payloadBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyRoll(die, this.roll, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyRoll(die, this.roll, null);
        } else {
            DiceEventBroadcaster.notifyRoll(die, this.roll, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_ROLL);
    }
}
