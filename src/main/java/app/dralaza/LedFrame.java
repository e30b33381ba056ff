/*
 * Encodes one LED frame as 6 bytes: red, green, blue and brightness as single bytes, then duration
 * as two bytes.
 */
package app.dralaza;

import java.nio.ByteBuffer;

public class LedFrame {
	public int red;
	public int green;
	public int blue;
	public int brightness;
	public int duration;

	/**
	 * List of available modes
	 */

	public static final int MODE_NONE = 0;
	public static final int MODE_8 = 8;
	public static final int MODE_4 = 4;
	public static final int MODE_2 = 2;
	public static final int MODE_1 = 1;

	public static final int LENGTH_12 = 12;

	public LedFrame(int red, int green, int blue, int brightness,
	        int duration) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.brightness = brightness;
		this.duration = duration;
	}

	public ByteBuffer encode() {
		ByteBuffer buffer = ByteBuffer.allocate(computeSize());
		// Each colour keeps only its low 8 bits, so 256 is sent as 0.
		buffer.put((byte)red);
		buffer.put((byte)green);
		buffer.put((byte)blue);
		buffer.put((byte)brightness);
		// Duration is written least significant byte first, so 500 (0x01F4) is sent as F4 01; bits
		// above 16 are dropped.
		buffer.put((byte)(duration & 0xFF));
		buffer.put((byte)((duration & 0xFF00) >> 8));
		return buffer;
	}

	public int computeSize() {
		return 6;
	}
}
