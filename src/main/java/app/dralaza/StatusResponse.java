/*
 * Parses a status reply from the die and routes its status byte to the payload of the pending
 * packet it answers, whose handleWriteResponse decides what happens next. Parsing never throws out
 * of CREATOR: any failure marks the response invalid, and handle then does nothing.
 */
package app.dralaza;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

public class StatusResponse extends Packet {
    private static String TAG = StatusResponse.class.getSimpleName();

    /**
     * Buffer underflow, PacketException and any other exception all end the same way: invalid is
     * set, a debug line is logged and the response is still returned.
     */
    public static final PacketParser<StatusResponse> CREATOR = new PacketParser<StatusResponse>() {

        @Override
        public StatusResponse parse(Die localDie, byte[] bytes) {
            StatusResponse response = new StatusResponse();
            try {
                response.parse(localDie, bytes);
            } catch (BufferUnderflowException e) {
                response.invalid = true;
                DiceLog.debug(TAG, "Buffer underflow", e);
            } catch (PacketException e) {
                response.invalid = true;
                DiceLog.debug(TAG, "Invalid packet", e);
            } catch (Exception e) {
                response.invalid = true;
                DiceLog.debug(TAG, "Invalid packet", e);
            }
            return response;
        }
    };


    int status = 0x0;


    @Override
    public ByteBuffer parse(Die localDie, byte[] bytes) {
        ByteBuffer buffer = super.parse(localDie, bytes);
        // Signed read: 0x00 gives 0, which equals BluetoothGatt.GATT_SUCCESS, while 0x85 gives
        // -123.
        status = buffer.get();

        return buffer;
    }

    @Override
    public void handle(Die localDie) {
        // Invalid responses are dropped without reaching the pending packet's payload.
        if (!invalid) {
            // Hands the write status to the payload of the request this status answers
            DiceController.getPendingPacket(getArgument())
                    .getPayload()
                    .handleWriteResponse(localDie, status);
        }
    }
}
