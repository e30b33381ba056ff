package app.dralaza;

import us.nortera.android.sdk.Die;

/**
 * A packet parser can turn bytes in packets.
 *
 * @param <PacketType> The class of packet that this parser will return.
 */
public interface PacketParser<PacketType extends Packet> {
    /**
     * data is the whole frame; byte 0 selected this parser.
     */
    public PacketType parse(Die die, byte[] data);
}
