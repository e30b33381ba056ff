/*
 * Scores the fours box at four points per die showing four, e.g. two fours give 8. Other faces add
 * nothing.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.upper;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Fours implements Combination {
    public Integer getPoints(FiveDices dices) {
        return dices.getDiceFacesCount(DiceFace.FOUR) * 4;
    }

    public String getName() {
        return "fours";
    }
}
