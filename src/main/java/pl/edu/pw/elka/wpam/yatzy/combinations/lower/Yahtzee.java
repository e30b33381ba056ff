/*
 * Awards a fixed 50 points when all five dice share one face, detected as exactly one distinct
 * face among them. Any other roll scores zero.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Yahtzee implements Combination {
    public static final Integer SCORE = 50;

    public Integer getPoints(FiveDices dices) {
        if (dices.getUniqueFaces().size() == 1) {
            return SCORE;
        } else {
            return 0;
        }
    }

    public String getName() {
        return "yatzy";
    }
}
