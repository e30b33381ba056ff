/*
 * Handler whose outgoing payload is a single byte and whose write result is passed on, with the
 * status unchanged, to the sleep-status broadcast. FACTORY returns handlers either filled by
 * parseBytes from received bytes or empty for sending.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;

/**
 * Handler for AckPayload response, and creator/dispatcher of AckPayload requests
 *
 *
 */

public class AckPayload extends PacketHandler {
    public static final PayloadFactory<AckPayload> FACTORY = new PayloadFactory<AckPayload>() {
        @Override
        public AckPayload create(Die die, byte[] buffer) {
            AckPayload handler = new AckPayload();
            handler.parseBytes(die, buffer);
            return handler;
        }

        @Override
        public AckPayload createEmpty() {
            return new AckPayload();
        }
    };

    /**
     * Create the payload for sending in a request packet
     **/
    @Override
    public ByteBuffer emptyBuffer() {
        // The capacity is exactly one byte, and the buffer is returned with its position at 1, not
        // flipped.
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.put((byte)1);
        return buffer;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        DiceEventBroadcaster.notifySleepStatus(
                die, status
        );
    }

}
