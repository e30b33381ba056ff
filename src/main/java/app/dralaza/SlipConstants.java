package app.dralaza;

/**
 * Defines all constants needed to support SLIP framing.
 */
class SlipConstants {
	/** SLIP prescribes this value for marking the end of a frame. */
	static final int SLIP_END = 0xC0;
	
	/** SLIP prescribes this value for escaping bytes that have a special meaning in SLIP. */
	static final int SLIP_ESC = 0xDB;
	
	/** SLIP prescribes this value for embedding a literal {@code SLIP_END} in the data. */
	static final int SLIP_ESC_END = 0xDC;
	
	/** SLIP prescribes this value for embedding a literal {@code SLIP_ESC} in the data. */
	static final int SLIP_ESC_ESC = 0xDD;

	/**
	 * {@code InputStream#read()} returns this value when there are no more bytes available on the
	 * stream.
	 */
	static final int END_OF_STREAM = -1;
}
