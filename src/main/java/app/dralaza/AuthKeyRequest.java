/*
 * Holds an eight-entry authentication key and writes it to the die as eight bytes; after the
 * write, handleWriteResponse either sends a query with code 771 or abandons the die's
 * authentication. The failure path matches the other auth handlers: record the failure,
 * disconnect, advance the authentication queue, then report an AuthenticationException carrying
 * the write status.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;

public class AuthKeyRequest extends PacketHandler {
    private static final String TAG = AuthKeyRequest.class.getSimpleName();

    public static final PayloadFactory<AuthKeyRequest> CREATOR = new PayloadFactory<AuthKeyRequest>() {
        @Override
        public AuthKeyRequest create(Die localDie, byte[] bytes) {
            AuthKeyRequest rsp = new AuthKeyRequest();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public AuthKeyRequest createEmpty() {
            return new AuthKeyRequest();
        }
    };

    /**
     * Entries start at 0, so any slot not set through setKey is sent as a zero byte.
     */
    private int[] key = new int[8];

    public void setKey(int index, int key) {
        // index must be 0..7; anything else throws ArrayIndexOutOfBoundsException.
        this.key[index] = key;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        // One byte per entry, each int cut to its low 8 bits, so 0x1A5 is sent as 0xA5; the
        // buffer's position is 8 when returned.
        ByteBuffer buffer = ByteBuffer.allocate(key.length);

        for (int b : key) {
            buffer.put((byte) b);
        }

        return buffer;
    }

    @Override
    public void handleWriteResponse(Die localDie, int status) {
        DiceLog.info(TAG, "AUTH Die " + localDie.getAddress() + " received auth response");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The 771 query goes out only after the key write succeeded.
            DiceController.sendPacket(new QueryPacket(771), localDie);
        } else {
            DiceLog.error(TAG, "AUTH Die " + localDie.getAddress() + ", failed to authenticate!");

            DiceController.onDieAuthenticationFailed(localDie);
            DiceController.disconnectDie(localDie);
            DiceController.continueAuthenticationQueue();

            DiceEventBroadcaster.notifyConnectionFailed(localDie, new AuthenticationException("Die " + localDie.getAddress() + "has failed to write authentication key: Status: " + status));
        }
    }
}
