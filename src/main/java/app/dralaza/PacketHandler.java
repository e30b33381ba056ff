/*
 * Base handler the packet classes call back: ReadResponsePacket calls handleReadResponse,
 * NotificationPacket handleNotification and ResponsePacket handleNotifyResponse. Here every
 * callback only logs, so a subclass overrides the ones it needs.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

public class PacketHandler {

    private static String TAG = PacketHandler.class.getSimpleName();

    public void handleReadResponse(Die dice, int mode) {
        DiceLog.debug(TAG, "handleReadResponse - invalid packet");
    }

    public void handleNotification(Die dice) {
        DiceLog.debug(TAG, "handleNotification - invalid packet");
    }

    public void handleNotifyResponse(Die dice, int value) {
        DiceLog.debug(TAG, "handleNotifyResponse - invalid packet");
    }

    public void handleWriteResponse(Die dice, int argument) {
        DiceLog.debug(TAG, "handleWriteResponse - invalid packet");
    }

    public ByteBuffer parseBytes(Die dice, byte[] data) {
        return ByteBuffer.wrap(data);
    }

    /**
     * The request's payload, empty here; HandlerPacket appends it after the header.
     */
    public ByteBuffer emptyBuffer() {
        // Zero length, so a HandlerPacket built with this handler serializes to just its 3-byte
        // header.
        return ByteBuffer.allocate(0);
    }
}
