/*
 * Runs one Yahtzee game screen on top of the shared GameModel. Die results arrive through the die
 * callbacks or through onRoll, are stored in the model and shown on the dice view. Taps on the
 * dice and board views come back as Handler messages that feed onHoldClick and onChoose. Each
 * phase (rolling, choosing, next turn) switches the roll, next-roll, hold and choose controls
 * together, and the enable helpers also read model state such as whether all five dice are rolled.
 * A finished game shows a dialog that either starts a rematch with the same names or closes the
 * activity.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.activities.BaseActivity;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceRoll;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;
import pl.edu.pw.elka.wpam.yatzy.interfaces.GameStates;
import pl.edu.pw.elka.wpam.yatzy.interfaces.YahtzeeDiceListener;
import pl.edu.pw.elka.wpam.yatzy.views.BoardView;
import pl.edu.pw.elka.wpam.yatzy.views.DicesView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;

@ContentView(R.layout.activity_game)
public abstract class GameActivity extends BaseActivity implements GameStates, View.OnClickListener, YahtzeeDiceListener {

	@InjectView(R.id.game_dices_view)
	protected DicesView dicesView;
	@InjectView(R.id.game_board_view)
	protected BoardView boardView;

	@InjectView(R.id.game_status)
	protected TextView status;

	@InjectView(R.id.game_manual_rand)
	protected Button manualRandButton;
	@InjectView(R.id.game_next_roll)
	protected Button nextRollButton;

	@Inject
	protected GameModel gameModel;

	/**
	 * The dice view sends hold toggles here, with msg.what as the die position and msg.obj as the
	 * new Boolean held state.
	 */
	private Handler holdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i("WPAM", "Hold Handler msg(" + msg.what + "," + msg.obj + ")");
			onHoldClick(msg.what, (Boolean) msg.obj);
		}
	};

	/**
	 * The board view sends the tapped combination name in msg.obj, and choosing it ends the
	 * current turn.
	 */
	private Handler chooseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("WPAM", "Choose Handler msg(" + msg.obj + ")");
			onChoose(msg.obj.toString());
		}
	};

	/**
	 * Read from the "playerNames" intent extra and kept so a rematch can restart with the same
	 * players.
	 */
	protected List<String> playerNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The injected views and the model are only used after this call, which with RoboGuice's
		// @ContentView and @InjectView is where the layout is set and the fields are filled.
		super.onCreate(savedInstanceState);

		// Listeners
		manualRandButton.setOnClickListener(this);
		nextRollButton.setOnClickListener(this);

		dicesView.setHandler(holdHandler);
		boardView.setHandler(chooseHandler);

		// Players
		playerNames = getIntent().getStringArrayListExtra("playerNames");

		// Starting the game here resets the model and shows the first player's turn before the
		// user can interact.
		onStartGame(playerNames);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Listeners
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_next_roll) {
			onReroll();
		}
	}

	@Override
	public void onFaceReadout(Die die, FaceData data, Exception e) {
	}

	@Override
	public void onRoll(Die die, RollData data, Exception e) {
		// The reported face number is used directly as an index into DiceFace.values(), so it must
		// fall within that enum's range.
		final DiceFace rolledFace = DiceFace.values()[data.face];
		// The callback may arrive off the main thread, so the model and view update is posted to
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onRoll(rolledFace);
			}
		});
	}

	@Override
	public void onTapReadout(Die die, TapData data, Exception e) {
	}

	/**
	 * GameStates methods
	 */

	@Override
	public void showRolledDice(int index, DiceFace rolledFace) {
		dicesView.setRolledFace(index, rolledFace);
	}

	@Override
	public void showRollsEnd(boolean isRerollPossible) {
		// enableChoosing(true) also turns holding on, and the next line then narrows it, so
		// holding stays available only while a reroll remains.
		enableChoosing(true);
		dicesView.setHoldEnabled(isRerollPossible);
		// When no reroll remains the button becomes INVISIBLE rather than GONE, so it keeps its
		// space in the layout.
		enableNextRoll(isRerollPossible, isRerollPossible ? View.VISIBLE : View.INVISIBLE);
		enableRolling(false);
	}

	@Override
	public void showNextTurn(String playerName) {
		setStatusName(playerName);
		dicesView.setHoldEnabled(false);
		dicesView.clearRolls();
		enableChoosing(false);
		enableNextRoll(false);
		enableRolling(true);
		// This runs after endTurn or startGame has replaced the roll, so enableRolling(true) above
		// sees an incomplete roll and shows the roll button.
		boardView.setBoard(gameModel.getCurrentPlayer().getBoard());

	}

	@Override
	public void showResults(String results) {
		String highScoreMsg = "";
		// High scores are tracked only in single-player games, using the current player's board
		// score.
		if (playerNames.size() == 1) {
			SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(this);
			int highScore = prefs.getInt("pref_high_score", 0);
			int score = gameModel.getCurrentPlayer().getBoard().getScore();
			// A stored 0 counts as no record yet, and ties keep the old record. For example, with
			// a stored 120 and a score of 150, the new-record message is shown and 150 is saved.
			if (highScore == 0 || highScore < score) {
				highScoreMsg = "\n" + getString(R.string.game_finish_new_high_score, score, highScore);
				prefs.edit().putInt("pref_high_score", score).apply();
			} else {
				highScoreMsg = "\n" + getString(R.string.game_finish_high_score, highScore);
			}
		}
		// The dialog cannot be cancelled, so the user must pick either a rematch or finish.
		new AlertDialog.Builder(this).setTitle(R.string.game_results_title)
				.setMessage(results + highScoreMsg).setCancelable(false)
				.setPositiveButton(R.string.game_rematch_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								onStartGame(playerNames);
							}
						}).setNegativeButton(R.string.game_finish_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * GameController methods
	 */

	@Override
	public void onStartGame(List<String> playerNames) {
		gameModel.startGame(playerNames);
		showNextTurn(gameModel.getCurrentPlayerName());
	}

	@Override
	public void onRoll(DiceFace rolledFace) {
		// Extra die results after all five dice are set are ignored.
		if (gameModel.isRollingComplete())
			return;

		int dieIndex = gameModel.roll(rolledFace);
		showRolledDice(dieIndex, rolledFace);

		// Once the fifth die lands, the screen switches to choosing and, if allowed, rerolling.
		if (gameModel.isRollingComplete()) {
			showRollsEnd(gameModel.isRerollPossible());
		}
	}

	@Override
	public void onReroll() {
		// The dice that are not held are blanked in the view first, and then the model clears them
		// and counts one more reroll.
		List<Integer> dicesIndexToReroll = dicesView.getNotHoldDiceIndexes();
		for (Integer dieIndex : dicesIndexToReroll) {
			dicesView.setRolledFace(dieIndex, DiceFace.NONE);
		}
		gameModel.reroll(dicesIndexToReroll);
		dicesView.setHoldEnabled(false);
		enableChoosing(false);
		enableNextRoll(false);
		enableRolling(true);
	}

	@Override
	public void onChoose(String combinantion) {
		gameModel.saveCombination(combinantion);
		gameModel.endTurn();
		if (gameModel.isGameFinished()) {
			showResults(gameModel.getResults());
		} else {
			showNextTurn(gameModel.getCurrentPlayerName());
		}
	}

	/**
	 * Button enablers methods
	 */

	protected void enableRolling(boolean enable) {
		// Rolling is forced off once all five dice are rolled, whatever the caller asks for.
		enable = !gameModel.isRollingComplete() && enable;
		manualRandButton.setEnabled(enable);
		manualRandButton.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	protected void enableNextRoll(boolean enable) {
		// Unlike showRollsEnd, this overload removes the button from the layout entirely when it
		// is disabled.
		enableNextRoll(enable, enable ? View.VISIBLE : View.GONE);
	}

	protected void enableNextRoll(boolean enable, int visibility) {
		nextRollButton.setEnabled(enable);
		nextRollButton.setVisibility(visibility);
	}

	protected void enableChoosing(boolean enable) {
		boardView.setChooseEnabled(enable);
		dicesView.setHoldEnabled(enable);
		// Hints are computed from the current roll, so choosing should only be enabled after the
		// dice are rolled.
		if (enable) {
			boardView.showHints(gameModel.getCurrentRoll());
		} else {
			boardView.hideHints();
		}
	}

	/**
	 * Status methods
	 */

	protected void setStatusName(String name) {
		status.setText(getString(R.string.game_current_player, name));
	}

	protected void onHoldClick(int position, boolean isHolded) {
		// The hold flag is stored on the model's die at that position, and holdCount reads it
		// back.
		gameModel.getCurrentRoll().getDices().get(position).setHolded(isHolded);
		// With all five dice held there is nothing to reroll, so next roll is disabled. Otherwise
		// it is enabled only while a reroll remains, and the button is left unchanged if none
		// remains.
		if (gameModel.getCurrentRoll().getHoldCount() == FiveDices.DICES_NUMBER) {
			nextRollButton.setEnabled(false);
		} else if (gameModel.isRerollPossible()) {
			nextRollButton.setEnabled(true);
		}
	}
}
