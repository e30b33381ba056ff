/*
 * Parses an incoming notification frame and passes its payload to a handler made by the factory
 * registered for its argument. PARSER never throws: any failure while parsing leaves the packet
 * marked invalid, and handle then does nothing.
 */
package app.dralaza;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * A notification from a dice; its payload is handed to the PacketHandler found for its characteristic.
 */
public class NotificationPacket extends Packet {

    public static final PacketParser<NotificationPacket> PARSER = new PacketParser<NotificationPacket>() {
        @Override
        public NotificationPacket parse(Die die, byte[] data) {
            NotificationPacket dp = new NotificationPacket();
            try {
                dp.parse(die, data);
            } catch (BufferUnderflowException e) {
                // The packet is still returned rather than null, so a bad frame does not end the
                // receive loop.
                dp.invalid = true;
                DiceLog.debugException(TAG, "Buffer underflow", e);
            } catch (PacketException e) {
                dp.invalid = true;
                DiceLog.debugException(TAG, "Invalid packet", e);
            } catch (Exception e) {
                dp.invalid = true;
                DiceLog.debugException(TAG, "Invalid packet", e);
            }

            return dp;
        }
    };

    private static String TAG = NotificationPacket.class.getSimpleName();
    public PacketHandler handler;

    @Override
    public ByteBuffer parse(Die dice, byte[] data) {
        ByteBuffer buffer = super.parse(dice, data);

        // Get the rest of the bytes
        byte[] extractedData = new byte[buffer.remaining()];
        // Everything after the 3-byte header is payload; a frame of exactly 3 bytes gives an empty
        // array, while a shorter one has already thrown BufferUnderflowException in the header
        // read.
        buffer.get(extractedData);

        // Find the corresponding handler based on the characteristic.
        handler = DiceController.getHandlerFactory(getArgument()).create(dice, extractedData);

        return buffer;
    }

    @Override
    public void handle(Die dice) {
        if (invalid) {
            return;
        }

        // Reached only when parse finished, so handler has been assigned.
        handler.handleNotification(dice);
    }
}
