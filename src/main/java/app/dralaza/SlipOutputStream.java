package app.dralaza;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceLog;

/**
 * Able to properly add SLIP formatting to a stream. This class is used for sending packets to
 * dices.
 * 
 */
public class SlipOutputStream extends FilterOutputStream {
	
	private static final String TAG = SlipOutputStream.class.getSimpleName();
	
	public SlipOutputStream(OutputStream out) {
		super(out);
	}
	
	/**
	 * Write the specified packet to the internal stream.
	 * 
	 * @param p
	 *            The packet to write.
	 * @throws IOException
	 */
	public void writePacket(Packet p) throws IOException {
		// The whole backing array is sent, not just up to the buffer's position.
		write(p.toByteBuffer().array());
		flush();
	}
	
	/**
	 * Write a byte array to the stream.
	 * @param b The byte array to write.
	 * @throws IOException If an I/O error occurred.
	 */
	public void write(byte[] b) throws IOException {
        // Fixed 1024 bytes, so a payload of over 511 bytes that all need escaping overflows with
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(1024);

        // A leading END flushes any noise on the line before the frame.
        buffer.put((byte) SlipConstants.SLIP_END);

        for (byte creal : b) {
            // Masking makes the byte unsigned so it can match the int constants in the cases
            // below.
            int c = creal & 0xFF;
            switch (c) {
                case SlipConstants.SLIP_ESC:
                    buffer.put((byte) SlipConstants.SLIP_ESC);
                    buffer.put((byte) SlipConstants.SLIP_ESC_ESC);
                    DiceLog.debug(TAG, "[Buffer]: detected SLIP END (0xDB), escaping using 0xDB 0xDD ");
                    break;
                case SlipConstants.SLIP_END:
                    buffer.put((byte) SlipConstants.SLIP_ESC);
                    buffer.put((byte) SlipConstants.SLIP_ESC_END);
                    DiceLog.debug(TAG, "[Buffer]: detected SLIP END (0xC0), escaping using 0xDB 0xDC ");
                    break;
                default:
                    buffer.put(creal);
                    break;
            }
        }

		buffer.put((byte) SlipConstants.SLIP_END);
        out.write(buffer.array(), 0, buffer.position());
		
		StringBuilder check = new StringBuilder();
		for (int c = 0; c < buffer.position(); c++) {
			check.append(String.format("%#x ", buffer.get(c)));
		}
		DiceLog.verbose(TAG, "[Buffer] Data to send: " + check.toString());
	}
	
}
