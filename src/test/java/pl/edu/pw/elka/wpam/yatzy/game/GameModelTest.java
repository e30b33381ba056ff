/*
 * Exercises GameModel on its own, with no Android views: filling five dice with roll, holding and
 * rerolling, turn order, score ranking and removing players. Each test builds its model through
 * the model helper, which calls startGame with the given names, so a game is always started before
 * roll, reroll or endTurn is used.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;

public class GameModelTest {

	private GameModel model(String... names) {
		GameModel model = new GameModel();
		model.startGame(Arrays.asList(names));
		return model;
	}

	@Test
	public void rollsFillTheFreeDiceAndTwoRerollsAreAllowed() {
		GameModel model = model("Ann");
		for (int i = 0; i < 5; i++) {
			// roll returns the index of the die it filled, and free dice fill from the lowest
			// index, so the i-th roll returns i.
			assertEquals(i, model.roll(DiceFace.values()[i + 1]));
		}
		assertTrue(model.isRollingComplete());
		try {
			model.roll(DiceFace.SIX);
			// With all five dice filled, a sixth roll must throw. Reaching this line means it was
			// accepted, and the test fails.
			throw new AssertionError("a sixth roll must be refused");
		} catch (RuntimeException expected) {
		}

		model.getDice(1).setHolded(true);
		// Die 1 is held and left out of the list, so it keeps its TWO while the listed dice are
		// cleared to NONE.
		model.reroll(Arrays.asList(0, 2, 3, 4));
		assertEquals(DiceFace.TWO, model.getDice(1).getRolledFace());
		assertEquals(DiceFace.NONE, model.getDice(0).getRolledFace());
		// After a reroll, free dice fill from the lowest index and skip held die 1: the first roll
		// goes to 0, the second to 2.
		assertEquals(0, model.roll(DiceFace.SIX));
		assertEquals(2, model.roll(DiceFace.SIX));
		assertTrue(model.isRerollPossible());
		model.reroll(Arrays.asList(0));
		// The second reroll uses up the turn's allowance.
		assertFalse(model.isRerollPossible());
	}

	@Test
	public void turnsGoRoundWithAFreshRoll() {
		GameModel model = model("Ann", "Bob");
		model.roll(DiceFace.ONE);
		model.reroll(Arrays.asList(0));
		model.endTurn();
		assertEquals("Bob", model.getCurrentPlayerName());
		// endTurn gives the next player an empty roll and a fresh reroll allowance, even though
		// Ann had rerolled.
		assertEquals(0, (int) model.getCurrentRoll().getRolledCount());
		assertTrue(model.isRerollPossible());
		model.endTurn();
		assertEquals("Ann", model.getCurrentPlayerName());
	}

	@Test
	public void resultsRankTheHighestScoreFirst() {
		GameModel model = model("Ann", "Bob", "Cy");
		for (int i = 0; i < 5; i++) {
			model.roll(DiceFace.TWO);
		}
		model.saveCombination(Combinations.CHANCE);
		model.endTurn();
		for (int i = 0; i < 5; i++) {
			model.roll(DiceFace.SIX);
		}
		model.saveCombination(Combinations.SIXES);
		// Ann's five TWOs scored as CHANCE give 10 and Bob's five SIXES give 30. Cy never played
		// and has 0. The lines run from the highest score down, with a tab before the dash.
		assertEquals("1. Bob\t- 30 points\n2. Ann\t- 10 points\n3. Cy\t- 0 points\n", model.getResults());
	}

	@Test
	public void removingPlayersKeepsTheTurnRight() {
		GameModel model = model("Ann", "Bob", "Cy");
		model.endTurn();
		// After one endTurn it is Bob's turn. Removing Ann, who sits before him, must leave Bob
		// current.
		assertEquals("Ann", model.removePlayer("Ann").getName());
		assertEquals("Bob", model.getCurrentPlayerName());

		assertEquals("Bob", model.removePlayer("Bob").getName());
		// Removing the current player passes the turn to the next one, Cy. With Cy alone, endTurn
		// comes back to Cy.
		assertEquals("Cy", model.getCurrentPlayerName());
		model.endTurn();
		assertEquals("Cy", model.getCurrentPlayerName());
	}
}
