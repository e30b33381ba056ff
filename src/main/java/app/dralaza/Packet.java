package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * This class handles most attributes and methods needed to deal with packets coming from a dice or going
 * to a dice.
 */
public abstract class Packet {

    private static String TAG = Packet.class.getSimpleName();

    private int command;
    private int argument;

    protected boolean invalid = false;

    private byte[] rawData;

    Packet() {
    }

    Packet(byte[] data) {
        rawData = data;
    }

    public void setCommand(int cmd) {
        command = cmd;
    }

    public int getCommand() {
        return command;
    }

    public void setArgument(int arg) {
        argument = arg;
    }

    public int getArgument() {
        return argument;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] data) {
        rawData = data;
    }

    /**
     * Build a packet from the fields of this packet.
     */
    public ByteBuffer toByteBuffer() {

        // Header layout: command byte, then the argument as little-endian 16 bits. For example,
        // argument 0x1234 gives bytes cmd, 0x34, 0x12.
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put((byte) command);
        buffer.put((byte) (argument & 0xFF));
        buffer.put((byte) ((argument & 0xFF00) >> 8));

        return buffer;
    }

    /**
     * Base parse procedure. This can be seen as the PacketHeader.
     * This basically extracts the com and arg fields of every packet.
     *
     * @param dice
     * @param data
     * @return the actual data that may contain useful packet info.
     */
    ByteBuffer parse(Die dice, byte[] data) {
        // Needs at least 3 bytes, or get throws BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        setCommand(buffer.get());
        // The argument is an unsigned 16-bit little-endian value.
        setArgument((buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8));

        // The buffer is returned positioned just after the 3-byte header.
        return buffer;
    }

    public void handle(Die dice) {
        DiceLog.debug(TAG, "handle - invalid packet");
    }
}
