/*
 * Drives LocalHostGameActivity through its views. It builds the screen from a playerNames extra,
 * clicks the manual roll button, dice and board cells, and reads the status text, hints and totals
 * that result. The static helpers are shared with the other game tests. start builds a ready
 * activity, click performs a click and then idles the main looper, rollAll clicks the manual roll
 * button until the activity hides it, and COMBINATION_VIEWS is indexed like Combinations.ALL. The
 * tests cover one full turn, a whole two-player game ending in a rematch, and a one-player game
 * that stores its high score.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;

@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {

	/** The board's views of Combinations.ALL, in that order. */
	static final int[] COMBINATION_VIEWS = {R.id.view_board_upper_ones, R.id.view_board_upper_twos,
			R.id.view_board_upper_threes, R.id.view_board_upper_fours, R.id.view_board_upper_fives,
			R.id.view_board_upper_sixes, R.id.view_board_lower_3_of_kind, R.id.view_board_lower_4_of_kind,
			R.id.view_board_lower_yahtzee, R.id.view_board_lower_full_house, R.id.view_board_lower_small_straight,
			R.id.view_board_lower_large_straight, R.id.view_board_lower_chance};

	/**
	 * setup() takes the activity through create, start and resume, so the returned screen already
	 * shows the first turn.
	 */
	static LocalHostGameActivity start(String... names) {
		Intent intent = new Intent().putStringArrayListExtra("playerNames", new ArrayList<>(Arrays.asList(names)));
		return Robolectric.buildActivity(LocalHostGameActivity.class, intent).setup().get();
	}

	static void click(View view) {
		view.performClick();
		// Idling runs everything the click posted to the main looper, so the assertions that
		// follow see its full effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void rollAll(GameActivity game) {
		// Stops when the activity hides the button, which it does once every free die is rolled.
		while (game.manualRandButton.getVisibility() == View.VISIBLE) {
			click(game.manualRandButton);
		}
	}

	static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void aTurnRollsHoldsRerollsAndScores() {
		LocalHostGameActivity game = start("Ann", "Bob");
		assertEquals("Turn: Ann", game.status.getText().toString());
		// The reroll button stays hidden until all dice are rolled.
		assertEquals(View.GONE, game.nextRollButton.getVisibility());

		for (int rolled = 1; rolled <= 5; rolled++) {
			click(game.manualRandButton);
			assertEquals(rolled, (int) game.gameModel.getCurrentRoll().getRolledCount());
		}
		assertEquals(View.GONE, game.manualRandButton.getVisibility());
		assertTrue(game.nextRollButton.isEnabled());
		for (int i = 0; i < COMBINATION_VIEWS.length; i++) {
			int points = Combinations.COMBINATIONS_MAP.get(Combinations.ALL.get(i)).getPoints(game.gameModel.getCurrentRoll());
			// With the roll complete, each board cell shows as its hint the points its combination
			// would score for this roll.
			assertEquals(points + "", ((TextView) game.findViewById(COMBINATION_VIEWS[i])).getHint().toString());
		}

		// Clicking the first die view holds die 0.
		click(game.dicesView.getChildAt(0));
		assertTrue(game.gameModel.getDice(0).isHolded());
		DiceFace held = game.gameModel.getDice(0).getRolledFace();
		click(game.nextRollButton);
		// The reroll clears the four free dice, so only held die 0 still counts as rolled.
		assertEquals(1, (int) game.gameModel.getCurrentRoll().getRolledCount());
		rollAll(game);
		click(game.nextRollButton);
		rollAll(game);
		assertEquals(held, game.gameModel.getDice(0).getRolledFace());
		assertEquals(5, (int) game.gameModel.getCurrentRoll().getRolledCount());
		// After the second reroll the button turns INVISIBLE rather than GONE, as no reroll is
		// left.
		assertEquals(View.INVISIBLE, game.nextRollButton.getVisibility());

		// CHANCE scores the face sum. It is taken here, before scoring resets the roll.
		int sum = game.gameModel.getCurrentRoll().getFacesSum();
		click(game.findViewById(R.id.view_board_lower_chance));
		Player ann = game.gameModel.getCurrentPlayer();
		assertEquals("Turn: Bob", game.status.getText().toString());
		assertEquals(0, (int) game.gameModel.getCurrentRoll().getRolledCount());
		assertEquals(View.VISIBLE, game.manualRandButton.getVisibility());
		// Ending Bob's turn in the model brings back Ann, whose board must hold that sum under
		// CHANCE.
		game.gameModel.endTurn();
		assertEquals(Integer.valueOf(sum), game.gameModel.getCurrentPlayer().getBoard().getCombinations().get(Combinations.CHANCE));
	}

	@Test
	public void aWholeGameRanksThePlayersAndOffersARematch() {
		LocalHostGameActivity game = start("Ann", "Bob");
		for (int round = 0; round < COMBINATION_VIEWS.length; round++) {
			for (int player = 0; player < 2; player++) {
				Board board = game.gameModel.getCurrentPlayer().getBoard();
				assertEquals(board.getScore() + "", text(game, R.id.view_board_grant_total));
				// The upper bonus shows 35 once the upper sum reaches 63, and 0 otherwise. An
				// upper sum of 62, for example, shows 0.
				assertEquals((board.getUpperSum() >= 63 ? 35 : 0) + "", text(game, R.id.view_board_upper_bonus));
				rollAll(game);
				click(game.findViewById(COMBINATION_VIEWS[round]));
			}
		}
		assertTrue(game.gameModel.isGameFinished());
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(results).getMessage().toString();
		String[] lines = message.trim().split("\n");
		// Each result line ends in "- N points". The regex keeps only N, so the first two scores
		// can be compared.
		int first = Integer.parseInt(lines[0].replaceAll(".*- (\\d+) points", "$1"));
		int second = Integer.parseInt(lines[1].replaceAll(".*- (\\d+) points", "$1"));
		assertTrue(first >= second);
		assertTrue(lines[0].startsWith("1. ") && lines[1].startsWith("2. "));

		// The positive button starts a rematch with the same players and empty boards, and keeps
		// the activity open.
		click(results.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Turn: Ann", game.status.getText().toString());
		assertTrue(game.gameModel.getCurrentPlayer().getBoard().getCombinations().isEmpty());
		assertFalse(game.isFinishing());
	}

	@Test
	public void aOnePlayerGameKeepsTheHighScore() {
		LocalHostGameActivity game = start("Solo");
		for (int round = 0; round < COMBINATION_VIEWS.length; round++) {
			rollAll(game);
			click(game.findViewById(COMBINATION_VIEWS[round]));
		}
		int score = game.gameModel.getCurrentPlayer().getBoard().getScore();
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(results).getMessage().toString().contains("New high score: " + score));
		// The one-player score is stored under pref_high_score in the default shared preferences.
		assertEquals(score, PreferenceManager.getDefaultSharedPreferences(game).getInt("pref_high_score", 0));

		// The negative button closes the game screen.
		click(results.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(game.isFinishing());
	}
}
