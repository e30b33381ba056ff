/*
 * Serializes an animation as a 7-byte header followed by each FrameGroup's encoding in array
 * order, with computeSize giving the exact buffer size.
 */
package app.dralaza;

import java.nio.ByteBuffer;

public class AnimationData {
	public long timestamp;
	public int length;
	public FrameGroup[] groups;
	public int flags;

	public AnimationData(
	int timestamp, int length, int flags, FrameGroup[] groups) {
		this.timestamp = timestamp;
		this.flags = flags;
		this.length = length;
		this.groups = groups;
	}

	public ByteBuffer encode() {
		ByteBuffer buffer = ByteBuffer.allocate(computeSize());
		// Only the low 32 bits are written, least significant byte first.
		buffer.put((byte)(timestamp & 0xFF));
		buffer.put((byte)((timestamp & 0xFF00) >> 8));
		buffer.put((byte)((timestamp & 0xFF0000) >> 16));
		buffer.put((byte)((timestamp & 0xFF000000) >> 24));
		buffer.put((byte)length);
		buffer.put((byte)groups.length);
		buffer.put((byte)flags);

		for (int i = 0; i < groups.length; i++) {
			buffer.put(groups[i].encode().array());
		}
		return buffer;
	}

	public int computeSize() {
		// The header holds 4 timestamp bytes plus one byte each for length, group count and flags;
		// one group of two frames totals 7 + 5 + 12 = 24.
		int size = 7;
		for (int i = 0; i < groups.length; i++) {
			size += groups[i].computeSize();
		}
		return size;
	}
}
