/*
 * Declares callbacks that carry game events between views: a die rolled or rerolled, a combination
 * chosen, the game started with player names, the next turn, results and the end of rolls.
 */
package pl.edu.pw.elka.wpam.yatzy.interfaces;

import java.util.List;

import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;

/**
 * For communication between views what messages should be send between it.
 */
public interface GameStates {
    public void onRoll(DiceFace diceFaces);

    public void onReroll();

    public void onChoose(String combinationName);

    public void showResults(String message);

    public void onStartGame(List<String> gamers);

    public void showRolledDice(int place, DiceFace rolledFace);

    public void showNextTurn(String gamer);

    public void showRollsEnd(boolean end);
}
