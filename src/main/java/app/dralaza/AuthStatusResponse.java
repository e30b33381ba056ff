/*
 * Reads a one-byte authentication status from the die and decides whether authentication
 * continues. Only a successful read with status 2 moves on, by sending a query with code 513;
 * every other combination disconnects the die, advances the authentication queue and reports an
 * AuthenticationException carrying both the GATT status and the parsed status.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;

public class AuthStatusResponse extends PacketHandler {
    private static final String TAG = AuthStatusResponse.class.getSimpleName();

    public static final PayloadFactory<AuthStatusResponse> CREATOR = new PayloadFactory<AuthStatusResponse>() {
        @Override
        public AuthStatusResponse create(Die localDie, byte[] bytes) {
            AuthStatusResponse rsp = new AuthStatusResponse();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public AuthStatusResponse createEmpty() {
            return new AuthStatusResponse();
        }
    };

    /**
     * Stays 0 until parseBytes runs, so an unparsed instance always takes the failure branch.
     */
    private int authStatus = 0;

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        // Masked to 0..255, so a byte 0x82 reads as 130, not -126.
        int status = buffer.get() & 0xFF;
        DiceLog.debug("Authentication status: ", String.valueOf(status));
        this.authStatus = status;

        return buffer;
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        DiceLog.info(TAG, "AUTH Die " + localDie.getAddress() + " received auth response");
        // Both conditions must hold: a GATT success with a parsed status of 1 still fails.
        if (status == BluetoothGatt.GATT_SUCCESS && authStatus == 2) {
            DiceController.sendPacket(new QueryPacket(513), localDie);
        } else {
            DiceLog.error(TAG, "AUTH Die " + localDie.getAddress() + ", failed to authenticate!");

            DiceController.onDieAuthenticationFailed(localDie);
            DiceController.disconnectDie(localDie);
            DiceController.continueAuthenticationQueue();

            DiceEventBroadcaster.notifyConnectionFailed(localDie, new AuthenticationException("Die " + localDie.getAddress() + "has failed to authenticate: Operation status: " + status + " Authentication status: " + authStatus));
        }
    }
}
