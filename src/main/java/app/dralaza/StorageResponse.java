/*
 * Base for the storage sub-responses. It has defaults that log an unhandled read, parse nothing
 * and send an empty request payload, plus a helper for NUL-padded text fields.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

public class StorageResponse {
    private static String TAG = PacketHandler.class.getSimpleName();

    /**
     * Set by each subclass's parse; the description and value responses treat 0 as success.
     */
    protected int status;

    public void handleReadResponse(Die die) {
        DiceLog.log(TAG, "handleReadResponse - invalid storage packet");
    }

    public ByteBuffer parse(Die die, byte[] payload) {
        return ByteBuffer.wrap(payload);
    }

    public ByteBuffer emptyPayload() {
        return ByteBuffer.allocate(0);
    }

    // cuts the text at the first NUL character
    protected static String readString(byte[] data) {
        String s = new String(data);
        int index = s.indexOf('\0');
        if (index >= 0) {
            return s.substring(0, index);
        }
        return s;
    }
}
