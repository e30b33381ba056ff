package app.dralaza;

import us.nortera.android.sdk.Die;

/**
 * A packet parser can turn bytes in packets.
 * 
 * @param <PacketType>
 *            The class of packet that this parser will return.
 */
public interface LegacyPacketParser<PacketType extends StorageResponse> {
    /**
     * Same shape as PacketParser but yields StorageResponse types.
     */
    public PacketType parse(Die die,byte[] data);
}
