/*
 * Runs the game screen on a client device, driven by messages from the host through the connection
 * wrapper. Reads of type MESSAGE_READ reach handleMessage, which tracks whose turn it is, applies
 * rolled faces, shows or hides the manual roll button, applies holds and rerolls sent from the
 * host, shows results or closes the screen. Local actions (choosing, rerolling, holding, manual
 * roll, leaving) run through the inherited game logic first and are then sent to the host as coded
 * messages. Between turns, handleWait locks every control.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionThread;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionsWrapper;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class ClientGameActivity extends GameActivity {

    /**
     * Obtained from ConnectionsWrapper.getInstance(). onCreate registers readHandler on it so that
     * host messages are delivered to this activity.
     */
    private ConnectionsWrapper hostConnection = ConnectionsWrapper.getInstance();
    /**
     * Name of the player whose turn the host last announced. It stays empty until GAME_START or
     * NEXT_TURN arrives.
     */
    private String currentPlayerName;
    /**
     * Last state set by the host through SHOW_MANUAL_ROLL or HIDE_MANUAL_ROLL. It is false until
     * either arrives, so rolling stays disabled.
     */
    private boolean showRollingButton;
    /**
     * Overrides dispatchMessage and runs the default dispatch first. Only MESSAGE_READ messages
     * are forwarded, and their obj is cast to the client Message type.
     */
    Handler readHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Log.d("WPAM", "Read message " + msg);
            if (msg.what == ConnectionThread.MESSAGE_READ) {
                pl.edu.pw.elka.wpam.yatzy.game.client.Message message = (pl.edu.pw.elka.wpam.yatzy.game.client.Message) msg.obj;
                ClientGameActivity.this.handleMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is registered during creation so that messages are handled from the start.
        // The empty name makes the first handleWait show no player.
        hostConnection.setReadHandler(readHandler);
        currentPlayerName = "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start locks all controls until the host announces a turn.
        handleWait();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends LEAVE_GAME with the model's current player name, then drops the connections.
        hostConnection.sendToAll(pl.edu.pw.elka.wpam.yatzy.game.client.Message.Code.LEAVE_GAME, gameModel.getCurrentPlayerName());
        hostConnection.clearConnections();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // No local roll happens here: the click only sends MANUAL_ROLL to the host, with no data.
        if (v.getId() == R.id.game_manual_rand) {
            hostConnection.sendToAll(pl.edu.pw.elka.wpam.yatzy.game.client.Message.Code.MANUAL_ROLL, null);
        }
    }

    private void handleMessage(pl.edu.pw.elka.wpam.yatzy.game.client.Message message) {
        Log.i("WPAM", "Message=" + message);
        switch (message.getCode()) {
            case GAME_START:
                Toast.makeText(this, R.string.client_game_wait_for_first_turn, Toast.LENGTH_LONG).show();
                // The data is the name of the starting player. This screen then waits for a turn
                // message.
                currentPlayerName = message.getData();
                setStatusName(currentPlayerName);
                handleWait();
                break;
            case ROLL:
                try {
                    // The data is an index into DiceFace.values(), e.g. "0" selects the first
                    // constant. Non-numeric data is logged and the roll is skipped.
                    int diceFace = Integer.parseInt(message.getData());
                    onRoll(DiceFace.values()[diceFace]);
                } catch (NumberFormatException ex) {
                    Log.e("WPAM", "Not face rolled! " + message);
                }
                break;
            case NEXT_TURN:
                currentPlayerName = message.getData();
                setStatusName(currentPlayerName);
                // When the announced name equals the first entry of playerNames, the turn view
                // opens. Any other name leads to handleWait.
                if (playerNames.get(0).equals(currentPlayerName)) {
                    showNextTurn(currentPlayerName);
                } else {
                    handleWait();
                }
                break;
            case YOUR_TURN:
                // Opens the turn view for the named player without changing currentPlayerName.
                showNextTurn(message.getData());
                break;
            case SHOW_MANUAL_ROLL:
            case HIDE_MANUAL_ROLL:
                // One branch serves both codes. The stored flag also gates every later
                // enableRolling call, so after HIDE_MANUAL_ROLL rolling stays off.
                showRollingButton = message.getCode() == pl.edu.pw.elka.wpam.yatzy.game.client.Message.Code.SHOW_MANUAL_ROLL ? true : false;
                enableRolling(showRollingButton);
                break;
            case SHOW_RESULTS:
                // Calls the inherited display directly, because this class's own showResults only
                // waits.
                super.showResults(message.getData());
                break;
            case HOLD:
                // Remote holds apply only after rolling completes and while a reroll is still
                // possible. Data 0–4 toggles that die; 5 requests a reroll, which happens only if
                // not all five dice are held.
                if (gameModel.isRollingComplete() && gameModel.isRerollPossible()) {
                    try {
                        final int holdIndex = Integer.parseInt(message.getData());
                        if (holdIndex >= 0 && holdIndex <= 4) {
                            // Both view changes are posted through runOnUiThread so they run on
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dicesView.switchHoldDice(holdIndex);
                                }
                            });
                        } else if ((holdIndex == 5) && (gameModel.getCurrentRoll().getHoldCount() != FiveDices.DICES_NUMBER)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onReroll();
                                }
                            });
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }

                break;
            case GAME_TERMINATE:
                Toast.makeText(getApplicationContext(), R.string.client_game_game_terminate, Toast.LENGTH_LONG).show();
                // finish() closes the screen, and the later onDestroy sends LEAVE_GAME and clears
                // the connections.
                finish();
                break;
            default:
                break;
        }
    }

    private void handleWait() {
        // Shows the current player's name and disables rolling, next roll and choosing, so this
        // device idles until the host acts.
        showNextTurn(currentPlayerName);
        enableRolling(false);
        enableNextRoll(false);
        enableChoosing(false);
    }

    @Override
    protected void enableRolling(boolean enabled) {
        // Rolling turns on only if requested, the host has shown the button, and the model's
        // current player name equals the announced name. For example, SHOW_MANUAL_ROLL during
        // another player's turn keeps it off.
        super.enableRolling(enabled && showRollingButton && gameModel.getCurrentPlayerName().equals(currentPlayerName));
    }

    @Override
    public void onChoose(String combinationName) {
        // The choice is applied locally first. Then the controls lock and the host receives the
        // combination name.
        super.onChoose(combinationName);
        handleWait();
        hostConnection.sendToAll(pl.edu.pw.elka.wpam.yatzy.game.client.Message.Code.COMBINATION, combinationName);
    }

    @Override
    public void onReroll() {
        super.onReroll();

        // Builds a space-separated list of the dice that are not held, e.g. "1 3", where trim
        // drops the trailing space.
        StringBuilder dicesIndexes = new StringBuilder();
        for (int index : dicesView.getNotHoldDiceIndexes()) {
            dicesIndexes.append(index + " ");
        }
        hostConnection.sendToAll(pl.edu.pw.elka.wpam.yatzy.game.client.Message.Code.RE_ROLL, dicesIndexes.toString().trim());
    }

    /**
     * Overridden so the inherited flow shows no results here. Results arrive through SHOW_RESULTS,
     * which calls the superclass version.
     */
    @Override
    public void showResults(String summary) {
        // Wait for host
        handleWait();
    }

    @Override
    protected void onHoldClick(int index, boolean hold) {
        super.onHoldClick(index, hold);
        // Mirrors the local hold toggle to the host as "index hold", e.g. "2 true".
        hostConnection.sendToAll(pl.edu.pw.elka.wpam.yatzy.game.client.Message.Code.HOLD, index + " " + hold);
    }
}
