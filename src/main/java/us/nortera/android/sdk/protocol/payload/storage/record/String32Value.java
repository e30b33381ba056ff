package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * Fixed 32-byte string storage value.
 */
public class String32Value implements Value {
    private String string;

    public String32Value(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    @Override
    public ByteBuffer getData() {
        // Always writes exactly 32 bytes: longer strings are cut at 32 chars and shorter ones are
        // zero-padded.
        ByteBuffer storage_data = ByteBuffer.allocate(32);
        for(int i = 0; i < 32; i++) {
            if (i < string.length()) {
                // Each char is truncated to its low byte, so only chars up to 0xFF survive
                // unchanged; for example "ab" gives 61 62 then 30 zeros.
                storage_data.put((byte) string.charAt(i));
            } else {
                storage_data.put((byte) 0);
            }
        }
        // Position is left at 32, not flipped, as in the other values.
        return storage_data;
    }

    /**
     * String32 is already a string.
     * @return string
     */
    @Override
    public String toString() {
        return string;
    }


    /**
     * Returns a String32Value from a string input, or null if the input is null.
     * @param input String32
     * @return String32Value or null
     */
    public static String32Value fromString(String input) {
        if (input == null) {
            return null;
        }
        return new String32Value(input);
    }
}
