/*
 * Outgoing setting packet: a header with command 0x5 followed by one flag byte, so argument 0x0102
 * with true gives the bytes 0x05 0x02 0x01 0x01.
 */
package app.dralaza;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SettingPacket extends Packet {

    boolean flag = false;

    public SettingPacket(int charId, boolean settingFlag) {
        setCommand(0x5);
        setArgument(charId);
        flag = settingFlag;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = super.toByteBuffer();
        ((Buffer) buffer).rewind();

        ByteBuffer result = ByteBuffer.allocate(buffer.capacity() + 1);
        result.put(buffer.array());
        result.put((byte) (flag ? 1 : 0));

        return result;
    }
}
