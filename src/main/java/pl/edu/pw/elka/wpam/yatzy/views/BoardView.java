package pl.edu.pw.elka.wpam.yatzy.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;
import pl.edu.pw.elka.wpam.yatzy.game.Board;
import pl.edu.pw.elka.wpam.yatzy.utils.Constants;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Draws on screen game board and logic for manipulating it content.
 * <p/>
 */
public class BoardView extends LinearLayout implements View.OnClickListener {
    /**
     * Handler for passing click of choice.
     */
    private Handler handler;

    /**
     * Board that is currently drawn.
     */
    private Board currentBoard;

    /**
     * Stores how many points user can take in each combination.
     */
    private Map<String, Integer> combinationsPoints;

    /**
     * Stores combination names and mapped it to TextView.
     */
    private Map<String, TextView> combinationsTextViews;

    /**
     * Indicates if user can click player's possible combinations.
     */
    private boolean choosingEnabled;

    /**
     * Upper section sum.
     */
    @InjectView(R.id.view_board_total_of_upper)
    private TextView totalUpperTextView;

    /**
     * Lower section sum.
     */
    @InjectView(R.id.view_board_total_of_lower)
    private TextView totalLowerTextView;

    /**
     * Bonus from upper section.
     */
    @InjectView(R.id.view_board_upper_total_upper_score)
    private TextView upperTotalBonusTextView;

    /**
     * Yahtzee bonuses.
     */
    @InjectView(R.id.view_board_lower_bouns)
    private TextView yahtzeeBonusTextView;

    /**
     * Upper section + upper bonus.
     */
    @InjectView(R.id.view_board_upper_total_score)
    private TextView upperTotalTextView;

    /**
     * Displays upper bonus.
     */
    @InjectView(R.id.view_board_upper_bonus)
    private TextView upperBonusTextView;

    /**
     * Displays player's score.
     */
    @InjectView(R.id.view_board_grant_total)
    private TextView grandTotalTextView;

    /**
     * Without a handler, choices are logged and dropped instead of sent.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Constructs view with handler for messages.
     *
     * @param context Context from which view is created.
     * @param attrs   set of attributes from xml layout file
     */
    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before injection and findViewById, or the injected and
        // looked-up views are null.
        LayoutInflater.from(context).inflate(R.layout.view_board, this, true);

        // inject interested views
        RoboGuice.injectMembers(context, this);

        // Init points map and view-name map
        combinationsPoints = new HashMap<>();
        combinationsTextViews = new HashMap<>();

        // Put combination name + view
        combinationsTextViews.put("ones", (TextView) findViewById(R.id.view_board_upper_ones));
        combinationsTextViews.put("twos", (TextView) findViewById(R.id.view_board_upper_twos));
        combinationsTextViews.put("threes", (TextView) findViewById(R.id.view_board_upper_threes));
        combinationsTextViews.put("fours", (TextView) findViewById(R.id.view_board_upper_fours));
        combinationsTextViews.put("fives", (TextView) findViewById(R.id.view_board_upper_fives));
        combinationsTextViews.put("sixes", (TextView) findViewById(R.id.view_board_upper_sixes));
        combinationsTextViews.put("threeOfAKind", (TextView) findViewById(R.id.view_board_lower_3_of_kind));
        combinationsTextViews.put("fourOfAKind", (TextView) findViewById(R.id.view_board_lower_4_of_kind));
        combinationsTextViews.put("fullHouse", (TextView) findViewById(R.id.view_board_lower_full_house));
        combinationsTextViews.put("smallStraight", (TextView) findViewById(R.id.view_board_lower_small_straight));
        combinationsTextViews.put("largeStraight", (TextView) findViewById(R.id.view_board_lower_large_straight));
        combinationsTextViews.put("yatzy", (TextView) findViewById(R.id.view_board_lower_yahtzee));
        combinationsTextViews.put("chance", (TextView) findViewById(R.id.view_board_lower_chance));

        // Init handler
        for (Map.Entry<String, TextView> combinationAndTextView : combinationsTextViews.entrySet()) {
            combinationAndTextView.getValue().setOnClickListener(this);
            combinationsPoints.put(combinationAndTextView.getKey(), 0);
        }
    }

    public BoardView(Context context) {
        this(context, null);
    }

    /**
     * If user should have possibility to choose combination or not.
     *
     * @param enabled it true user can select combination score
     *                during next choice
     */
    public void setChooseEnabled(boolean enabled) {
        choosingEnabled = enabled;

        // Enables not used combination if choosing enabled
        for (Map.Entry<String, TextView> combinationTextView : combinationsTextViews.entrySet()) {
            // A combination is clickable only while choosing is on and the board still lists it as
            // unused; currentBoard must be set first or this throws.
            combinationTextView.getValue().setEnabled(enabled
                    && currentBoard.getUnusedCombinations().contains(combinationTextView.getKey()));
        }
    }

    @Override
    public void onClick(View view) {
        if (choosingEnabled) {
            // Search for which id was clicked
            for (Map.Entry<String, TextView> combinationTextView : combinationsTextViews.entrySet()) {
                // Matching is by view id, so each combination view needs a distinct id in the
                // layout.
                if (combinationTextView.getValue().getId() == view.getId()) {
                    // Disable clicking combination that was choose
                    if (currentBoard.getUsedCombinations().contains(combinationTextView.getKey())) {
                        return;
                    }

                    Log.i(Constants.LOG_TAG, combinationTextView.getKey() + " clicked");
                    sendMessage(combinationTextView.getKey());
                }
            }
        }
    }

    /**
     * Set current board drawn on screen.
     *
     * @param board board to draw
     */
    public void setBoard(Board board) {
        // At first clear board
        clearBoard();
        // Set new board
        currentBoard = board;

        // Draw combinations on screen
        for (Map.Entry<String, Integer> combinationPoints : currentBoard.getCombinations().entrySet()) {
            // Board keys must each exist in combinationsTextViews, or get() returns null and
            // setText throws; unknown combination names are not tolerated.
            combinationsTextViews.get(combinationPoints.getKey()).setText(combinationPoints.getValue() + "");
            combinationsPoints.put(combinationPoints.getKey(), combinationPoints.getValue());
        }

        // Update total counts
        updateTotal();
    }

    /**
     * Shows user possible points for each not taken hint.
     *
     * @param dices dice to count points
     */
    public void showHints(FiveDices dices) {
        for (Map.Entry<String, TextView> combinationsTextView : combinationsTextViews.entrySet()) {
            // Get current points for combination
            Integer currentPointsInCombination = combinationsPoints.get(combinationsTextView.getKey());

            // Get points for dices
            int toAddPoints = Combinations.COMBINATIONS_MAP.get(combinationsTextView.getKey()).getPoints(dices);

            // Set hint
            combinationsTextView.getValue().setHint((currentPointsInCombination + toAddPoints) + "");
        }
    }

    /**
     * Hides all hints.
     */
    public void hideHints() {
        for (Map.Entry<String, TextView> combinationsTextView : combinationsTextViews.entrySet()) {
            // Set hint
            combinationsTextView.getValue().setHint("");
        }
    }

    /**
     * Clears view board and set score to 0.
     */
    public void clearBoard() {
        // A fresh Board is installed so updateTotal reads zero sums instead of the previous
        // board's totals.
        currentBoard = new Board();

        for (Map.Entry<String, TextView> combinationsTextView : combinationsTextViews.entrySet()) {
            combinationsTextView.getValue().setText("");
            combinationsPoints.put(combinationsTextView.getKey(), 0);
        }

        // Update total count
        updateTotal();
    }

    /**
     * Updates total for both upper and lower section + for bonus if allowed.
     */
    private void updateTotal() {
        totalLowerTextView.setText(currentBoard.getLowerSum() + "");
        totalUpperTextView.setText(currentBoard.getUpperSum() + "");
        grandTotalTextView.setText(currentBoard.getScore() + "");

        // The difference between score and the two section sums is shown as bonus only when it is
        // non-negative; otherwise the bonus text keeps its previous value.
        if (currentBoard.getScore() >= currentBoard.getUpperSum()
                + currentBoard.getLowerSum()) {
            // Get bonuses
            int completeBonuses = currentBoard.getScore() - currentBoard.getUpperSum() - currentBoard.getLowerSum();

            upperBonusTextView.setText(completeBonuses + "");
        }
    }

    /**
     * Sends message to handler with choice.
     *
     * @param combinationName name of combination that user chose
     */
    private void sendMessage(String combinationName) {
        // If handler not set
        if (handler == null) {
            Log.w(Constants.LOG_TAG, "Handler not set");
            return;
        }

        // The handler receives only the combination name in obj; what stays 0.
        Message message = new Message();
        message.obj = combinationName;
        handler.sendMessage(message);
    }
}
