/*
 * Outgoing request made of only the 3-byte header: command byte 0x3 plus the argument.
 */
package app.dralaza;

public class QueryPacket extends Packet {

    public QueryPacket(int charId) {
        setCommand(0x3);
        setArgument(charId);
    }

}
