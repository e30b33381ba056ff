/*
 * Supplies a parser that builds a storage response using only the base parsing; the storage packet
 * falls back to it for any leading byte it does not map.
 */
package app.dralaza;

import us.nortera.android.sdk.Die;

public class EmptyStorageResponse extends StorageResponse {
    public static final LegacyPacketParser<EmptyStorageResponse> FACTORY = new LegacyPacketParser<EmptyStorageResponse>() {
        @Override
        public EmptyStorageResponse parse(Die die, byte[] payload) {
            EmptyStorageResponse response = new EmptyStorageResponse();
            response.parse(die, payload);
            return response;
        }
    };
}
