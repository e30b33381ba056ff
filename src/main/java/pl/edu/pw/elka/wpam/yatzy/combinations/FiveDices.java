/*
 * Keeps five dice and answers the questions that scoring needs. It gives face counts, the sum of
 * all faces, unique faces and whether given faces are present. It also places faces either by
 * position or on the first die not yet rolled.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class FiveDices{
	private List<DiceRoll> dices;
	public static final int DICES_NUMBER = 5;
	
	/**
	 * Every die starts with face NONE, not rolled and not held, so setFirstNotRolledDiceFace fills
	 * them from index zero.
	 */
	public FiveDices() {
		dices = Lists.newArrayList();
		for (int i = 0; i < DICES_NUMBER; i++) {
			dices.add(new DiceRoll(DiceFace.NONE, false, false));
		}
	}
	
	/**
	 * Counts the dice whose face equals the given one; for 1,1,2,3,1 and ONE it returns 3.
	 */
	public Integer getDiceFacesCount(DiceFace face) {
		int count = 0;
		for (DiceRoll dice : dices) {
			if(dice.getRolledFace().equals(face)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Adds up every die's face value, including dice not yet rolled.
	 */
	public Integer getFacesSum() {
		int sum = 0;
		for (DiceRoll dice : dices) {
			sum = sum + dice.getRolledFace().getValue();
		}
		return sum;
	}
	
	public Integer getRolledCount() {
		int count = 0;
		for (DiceRoll dice : dices) {
			if(dice.isRolled()) {
				count++;
			}
		}
		return count;
	}
	
	public Integer getHoldCount() {
		int count = 0;
		for (DiceRoll dice : dices) {
			if(dice.isHolded()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Keeps faces in first-seen order; 2,5,2,3 gives 2,5,3.
	 */
	public List<DiceFace> getUniqueFaces() {
		ArrayList<DiceFace> uniques = new ArrayList<DiceFace>();
		List<DiceFace> diceFaces = getDiceFaces();
		for (DiceFace diceFace : diceFaces) {
			if(!uniques.contains(diceFace)) {
				uniques.add(diceFace);
			}
		}
		return uniques;
	}
	
	/**
	 * Returns the live list, so changes made through it change this object.
	 */
	public List<DiceRoll> getDices() {
		return dices;
	}
	
	public boolean containsAll(List<DiceFace> diceFaces) {
		return getDiceFaces().containsAll(diceFaces);
	}
	
	private List<DiceFace> getDiceFaces() {
		List<DiceFace> diceFaces = Lists.newArrayList();
		for (DiceRoll dice : dices) {
			diceFaces.add(dice.getRolledFace());
		}
		return diceFaces;
	}
	
	/**
	 * Also clears the hold flag, so a die given a face here starts out unheld.
	 */
	public void setDiceFace(int position, DiceFace diceFace) {
		DiceRoll dice = dices.get(position);
		dice.setRolledFace(diceFace);
		dice.setRolled(true);
		dice.setHolded(false);
	}
	
	/**
	 * Returns the index it filled. Once all five dice are rolled it throws instead.
	 */
	public int setFirstNotRolledDiceFace(DiceFace diceFace) {
		for (int i = 0; i < dices.size(); i++) {
			DiceRoll dice = dices.get(i);
			if(!dice.isRolled()) {
				dice.setRolledFace(diceFace);
				return i;
			}
		}
		throw new RuntimeException("All dices are rolled.");
	}
}
