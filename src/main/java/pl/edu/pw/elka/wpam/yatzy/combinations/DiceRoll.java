/*
 * Holds the state of one die: its current face, whether it has been rolled, and whether it is
 * held.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

public class DiceRoll {

	private DiceFace rolledFace;
	private boolean isRolled;
	private boolean isHolded;
	
	public DiceRoll(DiceFace rolledFace, boolean isRolled, boolean isHolded) {
		this.rolledFace = rolledFace;
		this.isRolled = isRolled;
		this.isHolded = isHolded;
	}

	public boolean isRolled() {
		return isRolled;
	}

	public void setRolled(boolean isRolled) {
		this.isRolled = isRolled;
	}

	public boolean isHolded() {
		return isHolded;
	}

	public void setHolded(boolean isHolded) {
		this.isHolded = isHolded;
	}

	public DiceFace getRolledFace() {
		return rolledFace;
	}

	/**
	 * Giving a die a face also marks it rolled, so the rolled count used when filling dice in
	 * order counts it.
	 */
	public void setRolledFace(DiceFace rolledFace) {
		this.rolledFace = rolledFace;
		this.isRolled = true;
	}
}
