package app.dralaza;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * Able to properly extract SLIP-formatted frames from a stream.
 * This class is used for receiving packets from dices.
 * 
 */
public class SlipInputStream extends BufferedInputStream {
	
	private static final String TAG = SlipInputStream.class.getSimpleName();
	/**
	 * Frame capacity matches the BufferedInputStream buffer size; longer frames are dropped.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(this.buf.length);
	/**
	 * Set once a frame overflows. Bytes are then ignored until the next END.
	 */
	private boolean frameTooLong = false;
	
	public SlipInputStream(InputStream in) {
		super(in);
	}
	
	/**
	 * Read a packet from the input stream. Note that this method blocks until the next packet is available.
	 * 
	 * @param die The dice from which we're receiving the packet
     * @param parsers A map that defines the all supported parsers. The parser is the function that actually
	 *  converts an array of bytes to a packet.
	 * @return The packet that was read from the stream.
	 * @throws IOException If an exception occurred while reading from the stream.
	 */

    public Packet readPacket(Die die, Map<java.lang.Byte, PacketParser<?>> parsers) throws IOException {
        byte[] frame = readFrame();
        // One-byte frames carry only the selector byte and are dropped as null.
        if (frame == null || frame.length == 1) {
            return null;
        }

        Packet p;

        byte serviceCharacteristicId = frame[0];

        // Frame byte 0 picks the parser; unknown ids fall back to RawPacket.PARSER.
        PacketParser parser = parsers.get(serviceCharacteristicId);
        if (parser == null) {
            parser = RawPacket.PARSER;
        }

        p = parser.parse(die, frame);
        // The whole frame, selector byte included, is kept as raw data.
        p.setRawData(frame);

        return p;
	}
	
	/**
	 * Empties the current buffer and returns the read bytes as an array.
	 * 
	 * @return The read bytes.
	 */
	private byte[] extractFrame() {
		// The frame length equals the bytes written since the last rewind.
		byte[] frame = new byte[this.buffer.position()];
		((Buffer) this.buffer).position(0);
		this.buffer.get(frame, 0, frame.length);
		StringBuilder check = new StringBuilder();
		for (int c = 0; c < frame.length; c++) {
			check.append(String.format("%#x ", frame[c]));
		}
		DiceLog.verbose(TAG, "Read packet: " + check.toString());
		
		((Buffer) this.buffer).rewind();
		
		return frame;
	}
	
	private byte[] readFrame() throws IOException  {
		while (true) {
			int data = read();
			// End of stream gives no frame.
			if (data == SlipConstants.END_OF_STREAM) {
				return null;
			}
			
			switch (data) {
				case SlipConstants.SLIP_END:
					// The END that closes an overflowed frame discards it and resets, instead of
					// returning a cut-off frame.
					if (frameTooLong) {
						DiceLog.error(TAG, "Discarding frame larger than " + this.buffer.capacity() + " bytes");
						frameTooLong = false;
						((Buffer) this.buffer).rewind();
						break;
					}
					// Repeated END bytes with nothing between them are skipped rather than giving
					// empty frames.
					if (this.buffer.position() > 0) {
						return extractFrame();
					}
					
					break;
				case SlipConstants.SLIP_ESC:
					// An ESC followed by any other byte drops both bytes.
					switch (data = read()) {
						case SlipConstants.SLIP_ESC_END:
							putByte((byte) SlipConstants.SLIP_END);
							break;
						case SlipConstants.SLIP_ESC_ESC:
							putByte((byte) SlipConstants.SLIP_ESC);
							break;
					}
					
					break;
				default:
					putByte((byte) data);
			}
		}
	}
	
	/**
	 * Appends a byte to the current frame, or marks the frame as too long when the buffer is full.
	 */
	private void putByte(byte b) {
		// Once a frame overflows it stays marked, so later bytes cannot refill a partial frame.
		if (frameTooLong || !this.buffer.hasRemaining()) {
			frameTooLong = true;
			return;
		}
		this.buffer.put(b);
	}
}
