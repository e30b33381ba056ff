/*
 * Checks each scoring rule, fetched by key from the shared combination map, against hand-built
 * rolls. createRoll turns five numbers into a FiveDices by way of diceFace, which maps 1 to 6 onto
 * faces. Each test then asserts the points that one rule reports. The expected values show how the
 * rules score. Upper rules give the count of matching dice times the face. Three and four of a
 * kind give the sum of all dice once the count is reached. The other lower rules give either a
 * fixed bonus or zero, except chance, which always gives the plain sum.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

import java.util.Map;

import junit.framework.TestCase;

import org.junit.Test;

public class RollCombinationsTest extends TestCase {

	/**
	 * Every test reads the same unmodifiable map, so no test can change a rule that another test
	 * uses.
	 */
	protected static Map<String, Combination> combinations = Combinations.COMBINATIONS_MAP;
	
	@Test
	public void testPointsOnes() {
		Combination ones = combinations.get(Combinations.ONES);
		
		assertEquals(new Integer(5), ones.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(1))));
		// Three dice show one, so 3 × 1 = 3; the two and the three add nothing.
		assertEquals(new Integer(3), ones.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(2), new Integer(3), new Integer(1))));
		// No die shows one, so the count is zero and the score is 0.
		assertEquals(new Integer(0), ones.getPoints(createRoll(new Integer(5), new Integer(2), new Integer(3), new Integer(4), new Integer(5))));
	}
	
	@Test
	public void testPointsTwos() {
		Combination twos = combinations.get(Combinations.TWOS);
		assertEquals(new Integer(10), twos.getPoints(createRoll(new Integer(2), new Integer(2), new Integer(2), new Integer(2), new Integer(2))));
		// Four twos give 4 × 2 = 8; the single three is ignored.
		assertEquals(new Integer(8), twos.getPoints(createRoll(new Integer(2), new Integer(2), new Integer(2), new Integer(3), new Integer(2))));
		assertEquals(new Integer(0), twos.getPoints(createRoll(new Integer(1), new Integer(3), new Integer(4), new Integer(6), new Integer(5))));
	}
	
	@Test
	public void testPointsThrees() {
		Combination threes = combinations.get(Combinations.THREES);
		assertEquals(new Integer(15), threes.getPoints(createRoll(new Integer(3), new Integer(3), new Integer(3), new Integer(3), new Integer(3))));
		assertEquals(new Integer(12), threes.getPoints(createRoll(new Integer(3), new Integer(3), new Integer(2), new Integer(3), new Integer(3))));
		assertEquals(new Integer(0), threes.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(4), new Integer(6), new Integer(5))));
	}
	
	@Test
	public void testPointsFours() {
		Combination fours = combinations.get(Combinations.FOURS);
		assertEquals(new Integer(20), fours.getPoints(createRoll(new Integer(4), new Integer(4), new Integer(4), new Integer(4), new Integer(4))));
		// Four fours give 4 × 4 = 16.
		assertEquals(new Integer(16), fours.getPoints(createRoll(new Integer(4), new Integer(4), new Integer(4), new Integer(4), new Integer(2))));
		assertEquals(new Integer(0), fours.getPoints(createRoll(new Integer(1), new Integer(3), new Integer(1), new Integer(6), new Integer(5))));
	}
	
	@Test
	public void testPointsFives() {
		Combination fives = combinations.get(Combinations.FIVES);
		assertEquals(new Integer(25), fives.getPoints(createRoll(new Integer(5), new Integer(5), new Integer(5), new Integer(5), new Integer(5))));
		assertEquals(new Integer(20), fives.getPoints(createRoll(new Integer(5), new Integer(5), new Integer(1), new Integer(5), new Integer(5))));
		assertEquals(new Integer(0), fives.getPoints(createRoll(new Integer(1), new Integer(3), new Integer(4), new Integer(6), new Integer(6))));
	}
	
	@Test
	public void testPointsSixes() {
		Combination sixes = combinations.get(Combinations.SIXES);
		assertEquals(new Integer(30), sixes.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(6), new Integer(6), new Integer(6))));
		assertEquals(new Integer(24), sixes.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(3), new Integer(6), new Integer(6))));
		assertEquals(new Integer(0), sixes.getPoints(createRoll(new Integer(1), new Integer(3), new Integer(4), new Integer(5), new Integer(5))));
	}
	
	@Test
	public void testPointsThreeOfKind() {
		Combination threeOfKind = combinations.get(Combinations.THREE_OF_A_KIND);
		// Three sixes meet the rule, and all five dice are summed: 6+6+1+1+6 = 20, not just the
		// triple's 18.
		assertEquals(new Integer(20), threeOfKind.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(1), new Integer(1), new Integer(6))));
		// Four sixes also count as three of a kind, and 6+6+3+6+6 = 27.
		assertEquals(new Integer(27), threeOfKind.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(3), new Integer(6), new Integer(6))));
		// The most any face appears is twice, so the score is 0.
		assertEquals(new Integer(0), threeOfKind.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(2), new Integer(2), new Integer(3))));
	}
	
	@Test
	public void testPointsFourOfKind() {
		Combination fourOfKind = combinations.get(Combinations.FOUR_OF_A_KIND);
		// Five sixes satisfy four of a kind, so the sum of all dice, 30, is expected.
		assertEquals(new Integer(30), fourOfKind.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(6), new Integer(6), new Integer(6))));
		assertEquals(new Integer(27), fourOfKind.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(3), new Integer(6), new Integer(6))));
		assertEquals(new Integer(0), fourOfKind.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(2), new Integer(2), new Integer(3))));
		// Only three ones, one short of four, so the score is 0.
		assertEquals(new Integer(0), fourOfKind.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(2), new Integer(3))));
	}
	
	@Test
	public void testPointsFullHouse() {
		Combination fullHouse = combinations.get(Combinations.FULL_HOUSE);
		// A triple of sixes plus a pair of fives earns the fixed 25, not a sum.
		assertEquals(new Integer(25), fullHouse.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(6), new Integer(5), new Integer(5))));
		// The pattern is found whatever the order: ones sit at positions 1 to 3 and twos at the
		// ends.
		assertEquals(new Integer(25), fullHouse.getPoints(createRoll(new Integer(2), new Integer(1), new Integer(1), new Integer(1), new Integer(2))));
		// Two pairs and a single do not form three plus two, so the score is 0.
		assertEquals(new Integer(0), fullHouse.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(2), new Integer(2), new Integer(3))));
		// Four ones plus a three is a four-and-one split, not three-and-two, so the score is 0.
		assertEquals(new Integer(0), fullHouse.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(3))));
	}
	
	@Test
	public void testPointsSmallStraight() {
		Combination smallStraight = combinations.get(Combinations.SMALL_STRAIGHT);
		// Contains 1,2,3,4 in shuffled order; the extra 6 does not stop the fixed 30.
		assertEquals(new Integer(30), smallStraight.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(4), new Integer(3), new Integer(6))));
		// 2,3,4,5 with a repeated 2 still counts, so duplicates are allowed.
		assertEquals(new Integer(30), smallStraight.getPoints(createRoll(new Integer(5), new Integer(3), new Integer(4), new Integer(2), new Integer(2))));
		// 3,4,5,6 with an unrelated 1 scores 30 as well.
		assertEquals(new Integer(30), smallStraight.getPoints(createRoll(new Integer(3), new Integer(4), new Integer(5), new Integer(1), new Integer(6))));
		assertEquals(new Integer(0), smallStraight.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(3))));
		// 1,2,4,5,6 has no 3, so no four faces in a row appear and the score is 0.
		assertEquals(new Integer(0), smallStraight.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(4), new Integer(5), new Integer(6))));
	}
	
	@Test
	public void testPointsLargeStraight() {
		Combination largeStraight = combinations.get(Combinations.LARGE_STRAIGHT);
		// 1 to 5 in any order earns the fixed 40.
		assertEquals(new Integer(40), largeStraight.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(3), new Integer(5), new Integer(4))));
		// 2 to 6 is the other run of five, listed in descending order here.
		assertEquals(new Integer(40), largeStraight.getPoints(createRoll(new Integer(6), new Integer(5), new Integer(4), new Integer(3), new Integer(2))));
		assertEquals(new Integer(40), largeStraight.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(5), new Integer(4), new Integer(3))));
		assertEquals(new Integer(0), largeStraight.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(3))));
		// A gap at 3 breaks the run of five, so the score is 0.
		assertEquals(new Integer(0), largeStraight.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(4), new Integer(5), new Integer(6))));
	}
	
	@Test
	public void testPointsYahtzee() {
		Combination yahtzee = combinations.get(Combinations.YAHTZEE);
		// All five dice alike earns 50 whatever the face, as the next five asserts show.
		assertEquals(new Integer(50), yahtzee.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(1))));
		assertEquals(new Integer(50), yahtzee.getPoints(createRoll(new Integer(2), new Integer(2), new Integer(2), new Integer(2), new Integer(2))));
		assertEquals(new Integer(50), yahtzee.getPoints(createRoll(new Integer(3), new Integer(3), new Integer(3), new Integer(3), new Integer(3))));
		assertEquals(new Integer(50), yahtzee.getPoints(createRoll(new Integer(4), new Integer(4), new Integer(4), new Integer(4), new Integer(4))));
		assertEquals(new Integer(50), yahtzee.getPoints(createRoll(new Integer(5), new Integer(5), new Integer(5), new Integer(5), new Integer(5))));
		assertEquals(new Integer(50), yahtzee.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(6), new Integer(6), new Integer(6))));
		// Four of a kind is not enough; the score is 0.
		assertEquals(new Integer(0), yahtzee.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(3))));
		assertEquals(new Integer(0), yahtzee.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(4), new Integer(5), new Integer(6))));
	}
	
	@Test
	public void testPointsChange() {
		Combination chance  = combinations.get(Combinations.CHANCE);
		// Chance sums all dice with no condition: 1 × 5 = 5.
		assertEquals(new Integer(5), chance.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(1))));
		assertEquals(new Integer(10), chance.getPoints(createRoll(new Integer(2), new Integer(2), new Integer(2), new Integer(2), new Integer(2))));
		assertEquals(new Integer(15), chance.getPoints(createRoll(new Integer(3), new Integer(3), new Integer(3), new Integer(3), new Integer(3))));
		assertEquals(new Integer(20), chance.getPoints(createRoll(new Integer(4), new Integer(4), new Integer(4), new Integer(4), new Integer(4))));
		assertEquals(new Integer(25), chance.getPoints(createRoll(new Integer(5), new Integer(5), new Integer(5), new Integer(5), new Integer(5))));
		assertEquals(new Integer(30), chance.getPoints(createRoll(new Integer(6), new Integer(6), new Integer(6), new Integer(6), new Integer(6))));
		// 1+1+1+1+3 = 7.
		assertEquals(new Integer(7), chance.getPoints(createRoll(new Integer(1), new Integer(1), new Integer(1), new Integer(1), new Integer(3))));
		// 1+2+4+5+6 = 18.
		assertEquals(new Integer(18), chance.getPoints(createRoll(new Integer(1), new Integer(2), new Integer(4), new Integer(5), new Integer(6))));
	}
	
	/**
	 * The comparisons unbox the Integer to int, so a null argument throws NullPointerException;
	 * values outside 1 to 6 throw the RuntimeException.
	 */
	public static DiceFace diceFace(Integer i) {
		if(i == 1) {
			return DiceFace.ONE;
		} else if(i == 2) {
			return DiceFace.TWO;
		} else if(i == 3) {
			return DiceFace.THREE;
		} else if(i == 4) {
			return DiceFace.FOUR;
		} else if(i == 5) {
			return DiceFace.FIVE;
		} else if(i == 6) {
			return DiceFace.SIX;
		} else {
			throw new RuntimeException("Bad face.");
		}
	}
	
	/**
	 * Fills dice by position through setDiceFace, so fewer than five numbers leave the rest on
	 * NONE, and a sixth number makes the list lookup throw IndexOutOfBoundsException.
	 */
	public static FiveDices createRoll(Integer... diceFaces) {
		FiveDices result = new FiveDices();
		for (int i = 0; i < diceFaces.length; i++) {
			result.setDiceFace(i, diceFace(diceFaces[i]));
		}
		return result;
	}
}
