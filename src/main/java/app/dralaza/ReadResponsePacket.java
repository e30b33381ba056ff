/*
 * Parses a read response: after the 3-byte header, a mode byte decides whether the remaining bytes
 * go to a new handler or an empty handler is made. handle then passes the mode on to
 * handleReadResponse.
 */
package app.dralaza;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

public class ReadResponsePacket extends Packet {

    public static final PacketParser<ReadResponsePacket> PARSER = new PacketParser<ReadResponsePacket>() {
        @Override
        public ReadResponsePacket parse(Die die, byte[] data) {
            ReadResponsePacket dp = new ReadResponsePacket();

            try {
                dp.parse(die, data);
            } catch (BufferUnderflowException e) {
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

    private static String TAG = ReadResponsePacket.class.getSimpleName();
    public PacketHandler handler;
    public int mode = 0;

    @Override
    public ByteBuffer parse(Die dice, byte[] data) {
        ByteBuffer buffer = super.parse(dice, data);

        // Signed byte, so a mode byte of 0xFF is stored as -1; a frame of only 3 bytes underflows
        // here, and PARSER marks the packet invalid.
        mode = buffer.get();

        // Mode 0x0 means that the packet has data.
        if (mode == 0x0) {
            // For a frame {cmd, 0x04, 0x00, 0x00, 0xAA, 0xBB}, the argument is 4, the mode is 0
            // and the handler gets {0xAA, 0xBB}.
            byte[] extractedData = new byte[buffer.remaining()];
            buffer.get(extractedData);

            // Find the corresponding handler based on the characteristic.
            handler = DiceController.getHandlerFactory(getArgument()).create(dice, extractedData);
        }
        else {
            // Any non-zero mode ignores the trailing bytes.
            handler = DiceController.getHandlerFactory(getArgument()).createEmpty();
        }

        return buffer;
    }

    @Override
    public void handle(Die dice) {
        if (invalid) {
            return;
        }

        // handler is set whenever invalid is false, since both parse branches assign it.
        handler.handleReadResponse(dice, mode);
    }
}
