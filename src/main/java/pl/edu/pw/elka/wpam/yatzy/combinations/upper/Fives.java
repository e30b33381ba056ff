/*
 * Scores the fives box at five points per die showing five, e.g. three fives give 15. Other faces
 * add nothing.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.upper;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Fives implements Combination {
    public Integer getPoints(FiveDices dices) {
        return dices.getDiceFacesCount(DiceFace.FIVE) * 5;
    }

    public String getName() {
        return "fives";
    }
}
