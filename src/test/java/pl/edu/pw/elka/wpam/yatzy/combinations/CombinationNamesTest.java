/*
 * Checks that the combination name lists and the lookup map agree, and that each score requires
 * the combination's whole pattern.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CombinationNamesTest {

	@Test
	public void everyCombinationIsFoundUnderItsOwnName() {
		// ALL must equal UPPER followed by LOWER, in that order. The map must hold exactly as many
		// entries, each found under its own name.
		List<String> upperThenLower = new ArrayList<>(Combinations.UPPER);
		upperThenLower.addAll(Combinations.LOWER);
		assertEquals(Combinations.ALL, upperThenLower);
		assertEquals(Combinations.ALL.size(), Combinations.COMBINATIONS_MAP.size());
		for (String name : Combinations.ALL) {
			assertEquals(name, Combinations.COMBINATIONS_MAP.get(name).getName());
		}
	}

	@Test
	public void scoresNeedTheWholePattern() {
		// A large straight is also a small one; a yatzy is no full house but is four of a kind.
		assertEquals(30, (int) Combinations.COMBINATIONS_MAP.get(Combinations.SMALL_STRAIGHT).getPoints(RollCombinationsTest.createRoll(2, 3, 4, 5, 6)));
		assertEquals(0, (int) Combinations.COMBINATIONS_MAP.get(Combinations.FULL_HOUSE).getPoints(RollCombinationsTest.createRoll(4, 4, 4, 4, 4)));
		// Four of a kind scores 20 here, the sum of all five fours, not 16 for only four of them.
		assertEquals(20, (int) Combinations.COMBINATIONS_MAP.get(Combinations.FOUR_OF_A_KIND).getPoints(RollCombinationsTest.createRoll(4, 4, 4, 4, 4)));
		// 1-2-3-4-4 has only four faces in a row, so the large straight scores 0.
		assertEquals(0, (int) Combinations.COMBINATIONS_MAP.get(Combinations.LARGE_STRAIGHT).getPoints(RollCombinationsTest.createRoll(1, 2, 3, 4, 4)));
	}
}
