package pl.edu.pw.elka.wpam.yatzy.game.client;

import java.io.Serializable;

/**
 * A message sent between the host's and the clients' phones, serialized as a Java object.
 */
public class Message implements Serializable {
	/**
	 * The UID stays 1 when fields change, so both phones need the same field layout.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Enum constants serialize by name, so renaming one breaks decoding on the receiving side.
	 */
	public enum Code {
		GAME_START, ROLL, NEXT_TURN, YOUR_TURN, SHOW_MANUAL_ROLL, HIDE_MANUAL_ROLL, SHOW_RESULTS,
		HOLD, GAME_TERMINATE, LEAVE_GAME, RE_ROLL, COMBINATION, MANUAL_ROLL
	}

	private final Code code;
	private final String data;

	public Message(Code code, String data) {
		this.code = code;
		this.data = data;
	}

	public Code getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		// A null data prints as "null".
		return code + "(" + data + ")";
	}
}
