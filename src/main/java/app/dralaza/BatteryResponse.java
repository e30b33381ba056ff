/*
 * Decodes a two-byte battery packet into a state, a charging flag and a level, keeps them in
 * fields, and reports them through DiceEventBroadcaster after parseBytes has run. The notification
 * path and the successful read path send the same values, and a failed read adds a
 * DieCommunicationException. handleNotifyResponse only reports the subscription status for the
 * battery source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;

/**
 * The type Battery response.
 */
public class BatteryResponse extends PacketHandler {
    private static final String TAG = BatteryResponse.class.getSimpleName();
    /**
     * The constant FACTORY.
     */
    public static final PayloadFactory<BatteryResponse> FACTORY = new PayloadFactory<BatteryResponse>() {
        @Override
        public BatteryResponse create(Die die, byte[] bytes) {
            BatteryResponse response = new BatteryResponse();
            response.parseBytes(die, bytes);
            return response;
        }

        @Override
        public BatteryResponse createEmpty() {
            return new BatteryResponse();
        }
    };

    private Constants.BatteryState batteryState;
    private boolean charging;
    private int level = 0;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] bytes) {
        ByteBuffer batteryBuffer = ByteBuffer.wrap(bytes);
        // Byte 0 packs two flags: bit 0 selects the battery state and bit 1 means charging. So
        // 0x03 gives state type 1 with charging true, and higher bits are ignored.
        int stateAndChargings = batteryBuffer.get() & 0xFF;
        batteryState = Constants.BatteryState.getType(stateAndChargings & 1);
        charging = (stateAndChargings & 2) != 0;
        // Read as unsigned, so the level spans 0 to 255.
        level = batteryBuffer.get() & 0xFF;

        return batteryBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyBatteryState(die, batteryState, level, charging, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyBatteryState(die, batteryState, level, charging, null);
        } else {
            // The failure event still carries the last parsed values, or the defaults of a null
            // state and level 0, alongside the exception with the GATT status.
            DiceEventBroadcaster.notifyBatteryState(die, batteryState, level, charging, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_BATTERY_LEVEL);
    }
}
