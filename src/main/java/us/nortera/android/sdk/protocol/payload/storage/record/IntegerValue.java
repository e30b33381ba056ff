package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * Integer storage value, sent as four little-endian bytes.
 */
public class IntegerValue implements Value {
    private int value;

    public IntegerValue(int value) {
        this.value = value;
    }

    /**
     * @return integer value
     */
    public int getValue() {
        return value;
    }

    /**
     * Get the byte array representation of the current storage value.
     * @return storage data
     */
    @Override
    public ByteBuffer getData() {
        // Bytes go least significant first; for 258 (0x102) the buffer holds 02 01 00 00.
        ByteBuffer storage_data = ByteBuffer.allocate(4);
        storage_data.put((byte) (value & 0x000000FF));
        storage_data.put((byte) ((value & 0x0000FF00) >> 8));
        storage_data.put((byte) ((value & 0x00FF0000) >> 16));
        // The int right shift sign-extends, but the cast keeps only the low byte, so negative
        // values still encode correctly.
        storage_data.put((byte) ((value & 0xFF000000) >> 24));
        // The buffer is returned with its position at 4, not flipped; a reader must flip or rewind
        // it before reading.
        return storage_data;
    }

    /**
     * Returns a string representation of the value.
     * @return string
     */
    @Override
    public String toString() {
        return Integer.toString(value);
    }

    /**
     * Attempts to create an IntegerValue from a String. Returns null if input is invalid.
     * @param input String
     * @return IntegerValue or null
     */
    public static IntegerValue fromString(String input) {
        // Null input also throws NumberFormatException, so null and malformed text both return
        // null.
        try {
            int value = Integer.parseInt(input);
            return new IntegerValue(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
