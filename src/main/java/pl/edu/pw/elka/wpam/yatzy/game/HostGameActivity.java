/*
 * Runs the host side of a Bluetooth multiplayer game on top of the local-dice game screen.
 * onCreate builds the player list with the host first and each remote player paired with a MAC
 * address, registers readHandler and starts the game. Client messages arrive on readHandler, and
 * handleMessage turns them into the same game actions the local UI uses. During a remote player's
 * turn the overridden UI callbacks lock the host's controls through handleWait and forward rolls,
 * holds and turn changes to that player's MAC. Game start, turn changes, manual-button state and
 * results are broadcast to all clients.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.edu.pw.elka.wpam.yatzy.R;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.BluetoothHelper;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionThread;
import pl.edu.pw.elka.wpam.yatzy.bluetooth.ConnectionsWrapper;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.exceptions.NoBluetoothException;
import pl.edu.pw.elka.wpam.yatzy.game.client.Message;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.TapData;

/**
 * Class responsible for managing the host's game.
 */
public class HostGameActivity extends LocalHostGameActivity {

    /** Bluetooth helper object */
    protected BluetoothHelper bluetoothHelper;

    /** Singleton object for connections data */
    protected ConnectionsWrapper connections = ConnectionsWrapper.getInstance();

    /** Players in the game. */
    List<Player> players = new ArrayList<>();

    /**
     * Handler listening to connections.
     */
    Handler readHandler = new Handler() {
        // Created without a Looper argument, so it delivers on the thread that builds the
        // activity. The override calls super first and then acts only on MESSAGE_READ, whose obj
        // must be a game Message.
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            Log.d("WPAM", "Read message " + msg);
            // Message read from a connection
            if(msg.what == ConnectionThread.MESSAGE_READ) {
                final Message message = (Message) msg.obj;
                HostGameActivity.this.handleMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The names come from the launching Intent and the MACs from the "playerNames1" extra.
        // They are paired by index, so the MAC list must be at least as long as the name list.
        playerNames = getIntent().getStringArrayListExtra("playerNames");
        ArrayList<String> macs = getIntent().getStringArrayListExtra("playerNames1");

        try {
            bluetoothHelper = new BluetoothHelper(this);
        } catch (NoBluetoothException e) {
            e.printStackTrace();
            BluetoothHelper.bluetoothErrorExit(this, R.string.host_game_bluetooth_device_error_message);
            // Stops here because every later step uses bluetoothHelper.
            return;
        }
        bluetoothHelper.enableBluetooth();
        // The host is named after its Bluetooth adapter and is always players[0], which
        // isCurrentPlayerTurn and onChoose rely on.
        Player host = new Player(bluetoothHelper.getBluetoothAdapter().getName());
        players.add(host);
        for (int i = 0; i < playerNames.size(); ++i) {
            Player player = new Player(playerNames.get(i));
            player.setMacAddress(macs.get(i));
            players.add(player);
        }

        // Prepends the host name so that playerNames keeps the same order as players.
        playerNames.add(0, host.getName());
        Log.i("WPAM", "Players in game = " + players.size());
        // The handler is registered before onStartGame broadcasts, so client replies to GAME_START
        // already reach this activity.
        connections.setReadHandler(readHandler);

        onStartGame(playerNames);

        // Show or hide manual button
        setAlwaysHideManualButton(alwaysHideManualButton);
    }

    private void debug() {
        status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Message.Code vals[] = Message.Code.values();
                String[] names = new String[vals.length];
                for (int i = 0; i < vals.length; ++i) {
                    names[i] = vals[i].toString();
                }
                new AlertDialog.Builder(HostGameActivity.this).setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (vals[which]) {
                            case RE_ROLL:
                                handleMessage(new Message(Message.Code.RE_ROLL, new ArrayList<Integer>().toString()));
                            case COMBINATION:
                                handleMessage(new Message(Message.Code.COMBINATION, "fours"));
                                break;
                            case MANUAL_ROLL:
                                handleMessage(new Message(Message.Code.MANUAL_ROLL, null));
                            case ROLL:
                                manualRoll();
                                break;
                            case GAME_START:
                                onStartGame(playerNames);
                                break;
                            case HIDE_MANUAL_ROLL:
                                setAlwaysHideManualButton(true);
                                break;
                            case SHOW_MANUAL_ROLL:
                                setAlwaysHideManualButton(false);
                                break;
                            case NEXT_TURN:
                                connections.sendToAll(Message.Code.NEXT_TURN, gameModel.getCurrentPlayerName());
                                break;
                            case YOUR_TURN:
                                connections.sendToAll(Message.Code.YOUR_TURN, gameModel.getCurrentPlayerName());
                                break;
                        }
                    }
                }).create().show();
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clients are told to end the game before the connections are cleared; in the reverse
        // order there would be no one left to notify.
        connections.sendToAll(Message.Code.GAME_TERMINATE, null);
        connections.clearConnections();
    }

    /**
     * Handler for received messages.
     * @param message network message
     */
    protected void handleMessage(Message message) {
        Log.i("WPAM", "Message=" + message);
        // Each case maps a client request onto the host's own UI callbacks, so remote actions go
        // through the same paths as local ones.
        switch (message.getCode()) {
            case LEAVE_GAME:
                Player currentPlayer = gameModel.getCurrentPlayer();
                // The model looks up the leaver by the name in the message data. If the leaver
                // held the current turn, the model's current player after removal is announced as
                // the next turn.
                Player player = gameModel.removePlayer(message.getData());
                if (currentPlayer.equals(player)) {
                    Log.w("WPAM", "Player playing current turn left game (" + player.getName() + ")");
                    showNextTurn(gameModel.getCurrentPlayerName());
                }
                // players is kept in step with the model, and the host stays at index 0.
                players.remove(player);
                Toast.makeText(this, getString(R.string.host_game_player_left, player.getName()), Toast.LENGTH_LONG).show();
                break;
            case RE_ROLL:
                List<Integer> dice = new ArrayList<>();
                // The data holds dice indexes separated by spaces, e.g. "0 2 4" gives [0, 2, 4].
                // Tokens that are not integers are logged and dropped, and the reroll still goes
                // ahead.
                for (String arg: message.getData().split(" ")) {
                    try {
                        dice.add(Integer.parseInt(arg.trim()));
                    } catch (NumberFormatException e) {
                        Log.e("WPAM", "Error when parsing " + arg);
                    }
                }
                gameModel.reroll(dice);
                onReroll();
                break;
            case HOLD:
                // The data is "position held", e.g. "2 true" calls onHoldClick(2, true).
                // Boolean.parseBoolean gives false for any text other than "true" in any letter
                // case.
                String[] dataArray = message.getData().split(" ");
                try {
                    onHoldClick(Integer.parseInt(dataArray[0]), Boolean.parseBoolean(dataArray[1]));
                } catch (NumberFormatException e) {
                    Log.e("WPAM", "Error when parsing " + dataArray);
                }
                break;
            case COMBINATION:
                Log.d("WPAM", "Combination=" + message.getData());
                onChoose(message.getData());
                break;
            case MANUAL_ROLL:
                // A client may trigger a manual roll only during a remote turn; on the host's own
                // turn the request is ignored. There is no break, but default does nothing.
                if (!isCurrentPlayerTurn()) {
                    manualRoll();
                }
            default:
                break;
        }
    }

    @Override
    public void onStartGame(List<String> playerNames) {
        // Ignores the argument and starts from players; with no players nothing is started or
        // sent.
        if (!players.isEmpty()) {
            gameModel.startGame(players, true);
            connections.sendToAll(Message.Code.GAME_START, gameModel.getCurrentPlayerName());
            showNextTurn(gameModel.getCurrentPlayerName());
        }
    }

    @Override
    public void showNextTurn(String playerName) {
        // Every client learns whose turn it is. Only a remote current player also gets YOUR_TURN
        // at its MAC, while the host's controls are locked. On the host's turn the inherited
        // display runs, including the dice fade in the local superclass.
        connections.sendToAll(Message.Code.NEXT_TURN, playerName);
        if (!isCurrentPlayerTurn()) {
            connections.sendToMac(gameModel.getCurrentPlayer().getMacAddress(), Message.Code.YOUR_TURN, playerName);
            handleWait();
        } else {
            super.showNextTurn(playerName);
        }
    }

    @Override
    protected void enableRolling(boolean isEnabled) {
        // Rolling can be enabled only on the host's own turn; during a remote turn it is forced
        // off whatever the caller asks.
        if (isCurrentPlayerTurn()) {
            super.enableRolling(isEnabled);
        } else {
            super.enableRolling(false);
        }
    }

    @Override
    protected void setAlwaysHideManualButton(boolean hide) {
        // After the inherited flag update, clients are told the new state so their manual roll
        // button matches the host's.
        super.setAlwaysHideManualButton(hide);
        if (hide) {
            connections.sendToAll(Message.Code.HIDE_MANUAL_ROLL, null);
        } else {
            connections.sendToAll(Message.Code.SHOW_MANUAL_ROLL, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass logs the Bluetooth-enable result first, and bluetoothHelper then gets the
        // same result.
        bluetoothHelper.onBluetoothResult(requestCode, resultCode, data);
    }

    private boolean isCurrentPlayerTurn() {
        // True while players is still empty, as during the superclass onCreate before the list is
        // filled, or when the model's current player has the host's name. Players are told apart
        // only by name here.
        return players.isEmpty() || players.get(0).getName().equals(gameModel.getCurrentPlayerName());
    }

    private void handleWait() {
        // Shows the remote player's name in the status and turns off rolling, next roll and
        // choosing, so the host cannot act during another player's turn.
        setStatusName(gameModel.getCurrentPlayerName());
        enableRolling(false);
        enableNextRoll(false);
        enableChoosing(false);
    }

    @Override
    public void showRolledDice(int dice, DiceFace face) {
        // On a remote turn the host does not show the rolled dice; it only keeps its controls
        // locked.
        if (isCurrentPlayerTurn()) {
            super.showRolledDice(dice, face);
        } else {
            handleWait();
        }
    }

    @Override
    public void showRollsEnd(boolean turnCompleted) {
        if (isCurrentPlayerTurn()) {
            super.showRollsEnd(turnCompleted);
        } else {
            // Still reports the end of rolls, but as an incomplete turn, and then locks the
            // controls again.
            super.showRollsEnd(false);
            handleWait();
        }
    }

    @Override
    public void onRoll(DiceFace diceFaces) {
        // The roll is applied through the inherited handler first. On a remote turn its face value
        // is then sent as text to the current player's MAC and the host stays locked, so the
        // host's physical dice serve the remote player.
        super.onRoll(diceFaces);
        if (!isCurrentPlayerTurn()) {
            connections.sendToMac(gameModel.getCurrentPlayer().getMacAddress(), Message.Code.ROLL, diceFaces.getValue()+"");
            handleWait();
        }
    }

    @Override
    public void onTapReadout(Die die, TapData data, Exception e) {
        int faceVal = upFace(die);
        // Taps are handled locally on the host's turn, when tap holding is off, or before the
        // die's face is known (0). Otherwise the face goes to the remote player as a zero-based
        // hold index, e.g. face 3 sends "2".
        if (isCurrentPlayerTurn() || !isTapHoldingEnabled || faceVal == 0) {
            super.onTapReadout(die, data, e);
        } else {
            connections.sendToMac(gameModel.getCurrentPlayer().getMacAddress(), Message.Code.HOLD, (faceVal - 1) + "");
        }
    }

    @Override
    public void onReroll() {
        // On a remote turn the reroll is not shown here, and the host stays locked.
        if (isCurrentPlayerTurn()) {
            super.onReroll();
        } else {
            handleWait();
        }
    }

    @Override
    public void onChoose(String combination) {
        super.onChoose(combination);
        // Whoever made the choice, the board view is reset to the host's own sheet at players[0].
        boardView.setBoard(players.get(0).getBoard());
    }

    @Override
    public void showResults(String winnerNickname) {
        super.showResults(winnerNickname);
        // Results are shown locally first, and then the winner's name is broadcast.
        connections.sendToAll(Message.Code.SHOW_RESULTS, winnerNickname);
    }
}
