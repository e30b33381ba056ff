/*
 * Tests Board's totals, including the upper bonus, and its rule that each combination is saved
 * once.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;

public class BoardTest {

	@Test
	public void theUpperBonusNeedsSixtyThree() {
		Board board = new Board();
		board.save(Combinations.SIXES, 30);
		board.save(Combinations.FIVES, 20);
		board.save(Combinations.FOURS, 12);
		board.save(Combinations.CHANCE, 20);
		// 82 is 30+20+12+20 with no bonus, because the upper sum of 62 is one short of 63.
		assertEquals(82, (int) board.getScore());
		// The single one lifts the upper sum to 63, which adds the bonus of 35: 63 + 20 + 35 =
		// 118.
		board.save(Combinations.ONES, 1);
		assertEquals(63, (int) board.getUpperSum());
		assertEquals(20, (int) board.getLowerSum());
		assertEquals(63 + 20 + 35, (int) board.getScore());
	}

	@Test
	public void eachCombinationIsUsedOnceUntilTheBoardIsFilled() {
		Board board = new Board();
		board.save(Combinations.YAHTZEE, 0);
		assertTrue(board.isUsed(Combinations.YAHTZEE));
		assertFalse(board.getUnusedCombinations().contains(Combinations.YAHTZEE));
		// Saving a used combination must throw some RuntimeException; if it returns normally, the
		// AssertionError below fails the test.
		try {
			board.save(Combinations.YAHTZEE, 50);
			throw new AssertionError("a combination must be saved once");
		} catch (RuntimeException expected) {
		}
		// isFilled is checked before every save, so it may turn true only after the last unused
		// combination is saved; the already used YAHTZEE is skipped.
		for (String name : Combinations.ALL) {
			assertFalse(board.isFilled());
			if (!board.isUsed(name)) {
				board.save(name, 1);
			}
		}
		assertTrue(board.isFilled());
		assertTrue(board.getUnusedCombinations().isEmpty());
	}
}
