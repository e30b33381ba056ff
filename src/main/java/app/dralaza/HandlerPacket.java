/*
 * Outgoing request with command byte 0x1, serialized as Packet's 3-byte header followed by
 * whatever payload its PacketHandler supplies.
 */
package app.dralaza;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HandlerPacket extends Packet {

    PacketHandler handler;

    public HandlerPacket(int charId, PacketHandler handler) {
        setCommand(0x1);
        setArgument(charId);
        this.handler = handler;
    }

    public PacketHandler getPayload() {
        return handler;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = super.toByteBuffer();
        ((Buffer) buffer).rewind();

        // The base PacketHandler gives zero bytes, so then the result is just the 3-byte header.
        ByteBuffer pdata = handler.emptyBuffer();

        ByteBuffer result = ByteBuffer.allocate(buffer.capacity() + pdata.capacity());
        result.put(buffer.array());
        result.put(pdata.array());

        return result;
    }
}
