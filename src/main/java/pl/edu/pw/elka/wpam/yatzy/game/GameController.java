/*
 * Outlines the turn flow as an abstract class. Starting a game shows the first turn, each roll may
 * end the rolling phase, and choosing a combination saves it and ends the turn. After that, either
 * the results or the next player's turn is shown through the abstract show methods that subclasses
 * provide.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;

abstract public class GameController {
    private GameModel gameModel;

    void onStart() {
        gameModel.startGame(null);
        showNextTurn(gameModel.getCurrentPlayerName());
    }

    void onRoll() {
        gameModel.roll(null);
        showRolledDice(null);

        if (gameModel.isRollingComplete()) {
            showRollsEnd(gameModel.isRerollPossible());
        }
    }
    abstract void showRolledDice(DiceFace rolledDice);
    abstract void showRollsEnd(boolean hasMoreRolls);
    abstract void showNextTurn(String playerName);
    abstract void showResults(String results);

    void onReroll() {
        gameModel.reroll(null);
    }

    void onChoose() {
        gameModel.saveCombination(null);
        gameModel.endTurn();
        if (gameModel.isGameFinished()) {
            showResults(null);
        } else {
            showNextTurn(gameModel.getCurrentPlayerName());
        }
    }

}
