/*
 * Holds the state of a game: the ordered players, the current five-dice roll, whose turn it is and
 * how many rerolls that player has used. Callers start a game, feed die faces one by one through
 * roll until rollingComplete, optionally reroll the unheld dice, then save a combination and call
 * endTurn, which advances the turn and resets the roll and reroll count. Scores live on each
 * player's Board, and the game ends when every board is filled.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceRoll;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class GameModel {
    private List<Player> players = new ArrayList<>();
    protected FiveDices currentRoll;
    /**
     * Index into players of whose turn it is. It wraps back to 0 after the last player.
     */
    private int playerIndex;
    /**
     * Rerolls used this turn, which gives up to three throws per turn because isRerollPossible
     * allows two rerolls.
     */
    private int playerRerollsCount;

    public GameModel() {
        playerIndex = 0;
        currentRoll = new FiveDices();
        playerRerollsCount = 0;
    }

    public Player getCurrentPlayer() {
        return players.get(playerIndex);
    }

    public int getPlayerIndex() {
        return this.playerIndex;
    }

    public String getCurrentPlayerName() {
        return getCurrentPlayer().getName();
    }


    public void endTurn() {
        // The index wraps around. For example, with three players, index 2 becomes 0.
        playerIndex = (playerIndex + 1) % players.size();
        playerRerollsCount = 0;
        currentRoll = new FiveDices(); // Wiadomo, nowy gracz - nowy rzut
    }

    public void saveCombination(String combinationName) {
        Player currentPlayer = getCurrentPlayer();
        // The combination is looked up by name and scored against the current roll, so the name
        // must be a key of COMBINATIONS_MAP.
        Integer combinationPoints = Combinations.COMBINATIONS_MAP.get(combinationName).getPoints(currentRoll);
        currentPlayer.getBoard().save(combinationName, combinationPoints);
    }


    public void startGame(List<String> playerNames) {
        players.clear();
        for (String playerName : playerNames) {
            players.add(new Player(playerName));
        }
        playerIndex = 0;
        currentRoll = new FiveDices();
        playerRerollsCount = 0;
    }

    /**
     * Reuses existing Player objects but gives each of them a fresh Board, so earlier scores are
     * dropped.
     */
    public void startGame(List<Player> players, boolean nothing) {
        this.players.clear();
        this.players.addAll(players);
        for (Player player : this.players) {
            player.setBoard(new Board());
        }
        playerIndex = 0;
        currentRoll = new FiveDices();
        playerRerollsCount = 0;
    }

    public DiceRoll getDice(int dieIndex) {
        return currentRoll.getDices().get(dieIndex);
    }

    public FiveDices getCurrentRoll() {
        return currentRoll;
    }

    /**
     * @return dieIndex
     */
    public int roll(DiceFace face) {
        // The face goes to the first die not yet rolled. That die is marked rolled and released
        // from hold, and its index is returned so the view can update the same slot.
        int dieIndex = currentRoll.setFirstNotRolledDiceFace(face);
        getDice(dieIndex).setRolled(true);
        getDice(dieIndex).setHolded(false);
        return dieIndex;
    }

    public boolean isRollingComplete() {
        return currentRoll.getRolledCount() == FiveDices.DICES_NUMBER;
    }

    public boolean isGameFinished() {
        // Every board must be filled. An empty player list counts as finished.
        for (Player player : players) {
            if (!player.getBoard().isFilled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return Each player's name and his score.
     */
    public String getResults() {
        StringBuffer buffer = new StringBuffer();
        // A copy is sorted so that the turn order in players stays unchanged. The sort is by
        // score, highest first, and Collections.sort is stable, so tied players keep their turn
        // order.
        List<Player> sortedPlayers = new ArrayList<>(players);
        Collections.sort(sortedPlayers, new Comparator<Player>() {
            @Override
            public int compare(Player o1, Player o2) {
                return o2.getBoard().getScore().compareTo(o1.getBoard().getScore());
            }
        });
        for (int i = 0; i < sortedPlayers.size(); i++) {
            Player player = sortedPlayers.get(i);
            // Produces lines such as "1. <name>\t- 200 points" with a trailing newline.
            buffer.append(String.format("%d. %s\t- %d points\n", i + 1, player.getName(), player.getBoard().getScore()));
        }
        return buffer.toString();
    }

    public void reroll(List<Integer> dicesToReroll) {
        // Each listed die is blanked, unrolled and unheld, so roll will fill these slots again in
        // index order.
        for (Integer dieIndex : dicesToReroll) {
            DiceRoll die = getDice(dieIndex);
            die.setRolledFace(DiceFace.NONE);
            die.setRolled(false);
            die.setHolded(false);
        }
        playerRerollsCount++; // = 0  => 1. rzut | 1  => 2. rzut | 2  => 3. rzut
    }

    public boolean isRerollPossible() {
        return playerRerollsCount < 2; // = 0 lub = 1
    }

    public Player removePlayer(String playerNameToDelete) {
        // At least two players must remain before one can be removed.
        if (players.size() <= 1) {
            throw new RuntimeException("One or less player left");
        }

        Player deletedPlayer = null;
        int deletedPlayerIndex = 0;
        for (int i = 0; i < players.size(); i++) {
            deletedPlayer = players.get(i);
            if (deletedPlayer.getName().equals(playerNameToDelete)) {
                deletedPlayerIndex = i;
                break;
            }
        }

        Player currentPlayer = getCurrentPlayer();

        // trzeba skończyć za niego ruch, jeśli to on był grającym
        if (playerIndex == deletedPlayerIndex) {
            endTurn();
            // teraz zapamiętaj nowego currentPlayer'a
            currentPlayer = getCurrentPlayer();
        }

        players.remove(deletedPlayerIndex);

        // znajdź currentPlayer'a i przestaw index
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player.equals(currentPlayer)) {
                playerIndex = i;
                break;
            }
        }

        return deletedPlayer;
    }
}
