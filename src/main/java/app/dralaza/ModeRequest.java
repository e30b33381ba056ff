/*
 * Carries a single mode byte for a set-mode write and reports the write's outcome. parseBytes and
 * emptyBuffer convert between the byte and the int field, and handleWriteResponse passes listeners
 * a null exception on GATT success or a DieCommunicationException holding the status otherwise.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;

public class ModeRequest extends PacketHandler {

    private static final String TAG = ModeRequest.class.getSimpleName();

    public static final PayloadFactory<ModeRequest> CREATOR = new PayloadFactory<ModeRequest>() {
        @Override
        public ModeRequest create(Die localDie, byte[] bytes) {
            ModeRequest rsp = new ModeRequest();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public ModeRequest createEmpty() {
            return new ModeRequest();
        }
    };

    private int mode;

    public ModeRequest() {

    }

    public ModeRequest(int mode) {
        setMode(mode);
    }

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Masked, so the parsed mode is always 0..255.
        mode = buffer.get() & 0xFF;
        return buffer;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        // Keeps only the low 8 bits: mode 258 is sent as 2.
        buffer.put((byte) mode);
        return buffer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void handleWriteResponse(Die localDie, int status) {
        // null is how notifySetModeStatus learns the write succeeded.
        DieCommunicationException exception =
                status == BluetoothGatt.GATT_SUCCESS ? null :
                        new DieCommunicationException("Set mode request failed", status);

        DiceEventBroadcaster.notifySetModeStatus(localDie, exception);
    }
}
