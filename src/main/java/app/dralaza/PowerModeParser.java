/*
 * Decodes a five-byte power-mode payload from a die and reports it through the event broadcaster.
 * parseBytes stores the decoded data in the powerMode field, and the notification and
 * read-response callbacks pass that same field on, so a handler must be parsed before either
 * callback fires. Subscription-change results are forwarded tagged with the power-mode data
 * source.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.PowerModeData;

public class PowerModeParser extends PacketHandler {

    private static final String TAG = PowerModeParser.class.getSimpleName();
    /**
     * create returns an already parsed handler; createEmpty returns one whose powerMode stays null
     * until parseBytes runs.
     */
    public static final PayloadFactory<PowerModeParser> FACTORY = new PayloadFactory<PowerModeParser>() {
        @Override
        public PowerModeParser create(Die d, byte[] payload) {
            PowerModeParser powerModeHandler = new PowerModeParser();
            powerModeHandler.parseBytes(d, payload);
            return powerModeHandler;
        }

        @Override
        public PowerModeParser createEmpty() {
            return new PowerModeParser();
        }
    };

    private PowerModeData powerMode;

    @Override
    public ByteBuffer parseBytes(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        PowerModeData data = new PowerModeData();

        // Bytes one to four form a little-endian timestamp: 10 20 30 40 gives 0x40302010. Masking
        // each byte with 0xFF stops it from sign-extending.
        data.timestamp = (payloadBuffer.get() & 0xFF)
                | ((payloadBuffer.get() & 0xFF) << 8)
                | ((payloadBuffer.get() & 0xFF) << 16)
                | ((payloadBuffer.get() & 0xFF) << 24);

        // The fifth byte, read unsigned as 0 to 255, is mapped to a power-mode constant.
        data.mode = Constants.PowerMode.getType(payloadBuffer.get() & 0xFF);

        this.powerMode = data;

        return payloadBuffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyPowerMode(die, this.powerMode, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceEventBroadcaster.notifyPowerMode(die, this.powerMode, null);
        } else {
            DiceEventBroadcaster.notifyPowerMode(die, this.powerMode, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceEventBroadcaster.notifySubscriptionChangeStatus(die, status, Constants.DataSource.DATA_SOURCE_POWER_MODE);
    }

}
