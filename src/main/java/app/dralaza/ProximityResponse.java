/*
 * Decodes a proximity packet into a timestamp plus one unsigned readout per face of the die,
 * stores it, and broadcasts it. The readout count comes from the Die passed to parseBytes rather
 * than from the packet. The handlers send the stored data afterwards, and handleNotifyResponse
 * reports subscription status under the capacitive data source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.ProximityData;

/**
 * The type Proximity response.
 */
public class ProximityResponse extends PacketHandler {
    private static final String TAG = ProximityResponse.class.getSimpleName();
    /**
     * The constant FACTORY.
     */
    public static final PayloadFactory<ProximityResponse> FACTORY = new PayloadFactory<ProximityResponse>() {
        @Override
        public ProximityResponse create(Die die, byte[] bytes) {
            ProximityResponse response = new ProximityResponse();
            response.parseBytes(die, bytes);
            return response;
        }

        @Override
        public ProximityResponse createEmpty() {
            return new ProximityResponse();
        }
    };

    private ProximityData proximity;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] bytes) {
        ByteBuffer readOut = ByteBuffer.wrap(bytes);

        ProximityData data = new ProximityData();
        // The timestamp is four bytes, least significant first.
        data.timestamp = (readOut.get() & 0xFF) | ((readOut.get() & 0xFF) << 8) | ((readOut.get() & 0xFF) << 16) | ((readOut.get() & 0xFF) << 24);

        // The payload carries no count of its own, so a die reporting 6 faces expects 4 + 6 = 10
        // bytes. A face count of 0 yields an empty readouts array.
        int faceCount = die.getFaceCount();

        DiceLog.log(TAG, "Received " + faceCount + " results in readout");
        int[] readouts = new int[faceCount];
        // Each readout is one byte read as unsigned, from 0 to 255, taken in payload order after
        // the timestamp.
        for (int i = 0; i < faceCount; i++)
            readouts[i] = (readOut.get() & 0xFF);

        data.readouts = readouts;
        proximity = data;

        return readOut;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyProximityReadout(die, proximity, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyProximityReadout(die, proximity, null);
        } else {
            // A failed read still sends the stored proximity data, together with an exception
            // carrying the GATT status.
            DiceEventBroadcaster.notifyProximityReadout(die, proximity, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_CAPACITIVE);
    }
}
