/*
 * Carries the outcome of a storage reset. parse keeps only the payload's first byte as status, and
 * handleReadResponse forwards that status unchanged to the broadcaster.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;

public class StorageResetResponse extends StorageResponse {
    public static final LegacyPacketParser<StorageResetResponse> FACTORY = new LegacyPacketParser<StorageResetResponse>() {
        @Override
        public StorageResetResponse parse(Die die, byte[] payload) {
            StorageResetResponse response = new StorageResetResponse();
            response.parse(die, payload);
            return response;
        }
    };

    @Override
    public void handleReadResponse(Die die) {
        DiceEventBroadcaster.notifyPStorageReset(die, status);
    }

    @Override
    public ByteBuffer parse(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        // An empty payload throws BufferUnderflowException here, since get needs one byte.
        status = payloadBuffer.get();

        return payloadBuffer;
    }
}
