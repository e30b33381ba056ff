/*
 * Encodes one group as a 4-byte little-endian time offset and a frame-count byte, followed by each
 * LedFrame's 6 bytes.
 */
package app.dralaza;

import java.nio.ByteBuffer;

public class FrameGroup {
	public int kind;
	public long timeOffset;
	public LedFrame[] frames;

	public FrameGroup(
	long timeOffset, LedFrame[] frames) {
		this.timeOffset = timeOffset;
		this.frames = frames;
	}

	public ByteBuffer encode() {
		ByteBuffer buffer = ByteBuffer.allocate(computeSize());
		buffer.put((byte)(timeOffset & 0xFF));
		buffer.put((byte)((timeOffset & 0xFF00) >> 8));
		buffer.put((byte)((timeOffset & 0xFF0000) >> 16));
		buffer.put((byte)((timeOffset & 0xFF000000) >> 24));
		// The count is cast to a byte, so only its low 8 bits are sent.
		buffer.put((byte)frames.length);

		for (int i = 0; i < frames.length; i++) {
			buffer.put(frames[i].encode().array());
		}
		return buffer;
	}

	public int computeSize() {
		// With three frames the size is 5 + 3 * 6 = 23 bytes.
		int size = 5;
		for (int i = 0; i < frames.length; i++) {
			size += frames[i].computeSize();
		}
		return size;
	}
}
