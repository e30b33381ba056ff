/*
 * Packet that keeps its bytes unparsed. The receive side falls back to its PARSER for frames whose
 * first byte has no parser, keeping the whole frame, and toByteBuffer sends data as is with no
 * header added.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;

/**
 * Raw packet has the raw data.
 */
public class RawPacket extends Packet {
    public static final PacketParser<RawPacket> PARSER = new PacketParser<RawPacket>() {
        @Override
        public RawPacket parse(Die die, byte[] data) {
            return new RawPacket(data);
        }
    };

    protected byte[] data;

    public RawPacket(byte[] data) {
        this.data = data;
    }

    public RawPacket(byte[] data, byte[] packetData) {
        super(packetData);
        this.data = data;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Dice packet: ");
        ByteBuffer data = toByteBuffer();
        // For data {0x01, 0x10} the result is "Dice packet: 0x1 0x10 ".
        for (int i = 0; i < data.capacity(); i++) {
            out.append(String.format("%#x ", data.get(i)));
        }
        return out.toString();
    }
}
