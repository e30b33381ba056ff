/*
 * Parses a one-byte response value after the 3-byte header and, when handled, reports it to a
 * fresh empty handler from the factory chosen by the argument.
 */
package app.dralaza;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

public class ResponsePacket extends Packet {

    public static final PacketParser<ResponsePacket> PARSER = new PacketParser<ResponsePacket>() {
        @Override
        public ResponsePacket parse(Die die, byte[] data) {
            ResponsePacket np = new ResponsePacket();
            try {
                np.parse(die, data);
            } catch (BufferUnderflowException e) {
                np.invalid = true;
                DiceLog.debugException(TAG, "Buffer underflow", e);
            } catch (PacketException e) {
                np.invalid = true;
                DiceLog.debugException(TAG, "Invalid packet", e);
            } catch (Exception e) {
                np.invalid = true;
                DiceLog.debugException(TAG, "Invalid packet", e);
            }

            return np;
        }
    };

    private static String TAG = ResponsePacket.class.getSimpleName();
    int value = 0x0;

    @Override
    public ByteBuffer parse(Die dice, byte[] data) {
        ByteBuffer buf = super.parse(dice, data);

        // Signed, so a value byte of 0x80 is stored as -128; any bytes after it are ignored.
        value = buf.get();

        return buf;
    }

    @Override
    public void handle(Die dice) {
        if (invalid) {
            return;
        }

        // The handler is looked up at handle time, not during parse, so a factory failure here
        // reaches the caller instead of marking the packet invalid.
        PacketHandler handler = DiceController.getHandlerFactory(getArgument()).createEmpty();

        handler.handleNotifyResponse(dice, value);
    }
}
