/*
 * Decodes a ten-byte orientation packet into an OrientationData holding a timestamp plus signed
 * roll, pitch and yaw, and broadcasts it. FACTORY parses on creation, and the handlers send the
 * stored orientation, so parseBytes must run first. handleNotifyResponse only reports the
 * subscription status for the orientation source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.OrientationData;

/**
 * The type Orientation response.
 */
public class OrientationResponse extends PacketHandler {
    private static final String TAG = OrientationResponse.class.getSimpleName();
    /**
     * The constant FACTORY.
     */
    public static final PayloadFactory<OrientationResponse> FACTORY = new PayloadFactory<OrientationResponse>() {
        @Override
        public OrientationResponse create(Die die, byte[] bytes) {
            OrientationResponse response = new OrientationResponse();
            response.parseBytes(die, bytes);
            return response;
        }

        @Override
        public OrientationResponse createEmpty() {
            return new OrientationResponse();
        }
    };

    private OrientationData orientation;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] bytes) {
        ByteBuffer orientationBuffer = ByteBuffer.wrap(bytes);
        OrientationData data = new OrientationData();
        // The timestamp is four bytes, least significant first.
        data.timestamp = (orientationBuffer.get() & 0xFF) | ((orientationBuffer.get() & 0xFF) << 8) | ((orientationBuffer.get() & 0xFF) << 16) | ((orientationBuffer.get() & 0xFF) << 24);
        // Two bytes, least significant first, made signed by the short cast. So bytes 9C FF give
        // -100, and bytes 64 00 give 100.
        short roll = (short) ((orientationBuffer.get() & 0xFF) | ((orientationBuffer.get() & 0xFF) << 8));
        data.roll = roll >= 0x8000 ? roll - 0x10000 : roll;

        // Pitch and yaw follow the same two-byte signed layout. The packet is therefore 4 bytes of
        // timestamp, then 2 bytes each for roll, pitch and yaw.
        short pitch = (short) ((orientationBuffer.get() & 0xFF) | ((orientationBuffer.get() & 0xFF) << 8));
        data.pitch = pitch >= 0x8000 ? pitch - 0x10000 : pitch;

        short yaw = (short) ((orientationBuffer.get() & 0xFF) | ((orientationBuffer.get() & 0xFF) << 8));
        data.yaw = yaw >= 0x8000 ? yaw - 0x10000 : yaw;

        // Stored only after every field has been read, so a short payload throws before this point
        // and keeps the earlier value.
        orientation = data;
        return orientationBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyOrientationReadout(die, orientation, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyOrientationReadout(die, orientation, null);
        } else {
            // A failed read still sends the stored orientation, together with an exception
            // carrying the GATT status.
            DiceEventBroadcaster.notifyOrientationReadout(die, orientation, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_ORIENTATION);
    }
}
