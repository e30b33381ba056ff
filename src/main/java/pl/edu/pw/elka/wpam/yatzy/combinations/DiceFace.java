package pl.edu.pw.elka.wpam.yatzy.combinations;

/**
 * Face of a die; the ordinal equals the face value, so a die's face number indexes values().
 */
public enum DiceFace {
	/**
	 * Adding or reordering constants breaks values()[face] lookups; NONE keeps index 0.
	 */
	NONE(0), ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6);

	private final int value;

	DiceFace(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
