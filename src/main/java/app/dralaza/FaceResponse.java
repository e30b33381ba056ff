/*
 * Decodes a five-byte roll packet into a FaceData holding a timestamp and a face value, logs it,
 * and hands it to DiceEventBroadcaster. FACTORY parses on creation, and the handlers send the
 * stored faceData, so they depend on parseBytes having run. handleNotifyResponse only reports the
 * subscription status for the face source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.FaceData;

/**
 * The type Face response.
 */
public class FaceResponse extends PacketHandler {
    private static final String TAG = FaceResponse.class.getSimpleName();
    /**
     * The constant FACTORY.
     */
    public static final PayloadFactory<FaceResponse> FACTORY = new PayloadFactory<FaceResponse>() {
        @Override
        public FaceResponse create(Die die, byte[] bytes) {
            FaceResponse response = new FaceResponse();
            response.parseBytes(die, bytes);
            return response;
        }

        @Override
        public FaceResponse createEmpty() {
            return new FaceResponse();
        }
    };

    private FaceData faceData;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] bytes) {
        ByteBuffer rollBuffer = ByteBuffer.wrap(bytes);
        FaceData data = new FaceData();
        // The timestamp is four bytes, least significant first, and the face follows as one
        // unsigned byte in the range 0 to 255.
        data.timestamp = (rollBuffer.get() & 0xFF) | ((rollBuffer.get() & 0xFF) << 8) | ((rollBuffer.get() & 0xFF) << 16) | ((rollBuffer.get() & 0xFF) << 24);
        data.face = rollBuffer.get() & 0xFF;

        // Values are logged in hexadecimal, so face 10 appears as a.
        DiceLog.log(TAG, "[RollPacketParser] Roll: " +
                " Face: " + Integer.toHexString(data.face) +
                " Timestamp: " + Long.toHexString(data.timestamp));

        // Assigned only after the whole packet is read, so an underflow exception leaves the
        // previous faceData in place.
        faceData = data;
        return rollBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyFaceReadout(die, faceData, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyFaceReadout(die, faceData, null);
        } else {
            // On failure the previously stored faceData is still sent, together with an exception
            // carrying the GATT status; on an instance from createEmpty it is null.
            DiceEventBroadcaster.notifyFaceReadout(die, faceData, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_FACE);
    }
}
