package pl.edu.pw.elka.wpam.yatzy.game;

/**
 * A player: the name shown on screen, the board of saved combinations and, for a remote player,
 * the Bluetooth address of the phone.
 */
public class Player {
	private String name;
	/**
	 * Each player starts with a new board; setBoard replaces it.
	 */
	private Board board = new Board();
	/**
	 * Null until setMacAddress is called.
	 */
	private String macAddress;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Board getBoard() {
		return board;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
}
