/*
 * Handles the die's authentication challenge: parseBytes reads a 32-bit challenge after whatever
 * the base class consumes, and handleReadResponse either answers it or ends the die's connection
 * attempt. On success the challenge goes to DiceController.createAuthKeyRequest, the time is
 * recorded, and the resulting AuthKeyRequest is sent wrapped in a HandlerPacket with code 770. A
 * marked die or a failed read takes the failure path, which disconnects the die, moves the
 * authentication queue on and reports an AuthenticationException.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;

public class AuthChallengeResponse extends PacketHandler {
    private static final String TAG = AuthChallengeResponse.class.getSimpleName();

    public static final PayloadFactory<AuthChallengeResponse> CREATOR = new PayloadFactory<AuthChallengeResponse>() {
        @Override
        public AuthChallengeResponse create(Die localDie, byte[] bytes) {
            AuthChallengeResponse rsp = new AuthChallengeResponse();
            rsp.parseBytes(localDie, bytes);
            return rsp;
        }

        @Override
        public AuthChallengeResponse createEmpty() {
            return new AuthChallengeResponse();
        }
    };

    private int challenge;

    @Override
    public ByteBuffer parseBytes(Die localDie, byte[] bytes) {
        // Reads continue from where the base parseBytes left the buffer position, so the challenge
        // follows any header bytes it consumes.
        ByteBuffer buffer  = super.parseBytes(localDie, bytes);
        // Four bytes, low byte first: 01 02 03 04 give 0x04030201; a last byte of 0x80 or more
        // makes the int negative.
        setChallenge((buffer.get() & 0xFF) | (buffer.get() & 0xFF) << 8 |
                (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 24);

        return buffer;
    }

    private void setChallenge(int challenge) {
        this.challenge = challenge;
    }

    public int getChallenge() {
        return challenge;
    }

    @Override
    public void handleReadResponse(Die localDie, int status) {
        DiceLog.debug(TAG, "AUTH Received correct packet.");

        // A marked die fails even when the read succeeded; the same flag picks which error text is
        // logged and reported.
        boolean isDeauthenticated = localDie.isMarked();

        if (status == BluetoothGatt.GATT_SUCCESS && !isDeauthenticated) {
            AuthKeyRequest request = DiceController.createAuthKeyRequest(challenge);

            // Recorded only on the branch that sends the key, before the packet goes out.
            DiceController.setLastAuthenticationTime(localDie, System.currentTimeMillis());

            HandlerPacket packet = new HandlerPacket(770, request);

            DiceController.sendPacket(packet, localDie);
        } else {

            if (isDeauthenticated) {
                DiceLog.error(TAG, "Die " + localDie.getAddress() + " has been deauthenticated");
            } else {
                DiceLog.error(TAG, "AUTH Die " + localDie.getAddress() + ", failed to authenticate!");
            }

            // Failure steps run in this order: record the failure, disconnect, advance the queue,
            // then notify listeners.
            DiceController.onDieAuthenticationFailed(localDie);
            DiceController.disconnectDie(localDie);
            DiceController.continueAuthenticationQueue();

            DiceEventBroadcaster.notifyConnectionFailed(localDie,
                    isDeauthenticated ?
                            new AuthenticationException("Die " + localDie.getAddress() + " has been deauthenticated") :
                            new AuthenticationException("Die " + localDie.getAddress() + "has failed to authenticate: Status: " + status));

        }
    }
}
