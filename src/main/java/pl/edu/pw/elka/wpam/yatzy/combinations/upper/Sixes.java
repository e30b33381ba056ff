/*
 * Scores the sixes box at six points per die showing six, e.g. four sixes give 24. Other faces add
 * nothing.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.upper;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Sixes implements Combination {
    public Integer getPoints(FiveDices dices) {
        return dices.getDiceFacesCount(DiceFace.SIX) * 6;
    }

    public String getName() {
        return "sixes";
    }
}
