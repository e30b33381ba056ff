/*
 * Scores the threes box at three points per die showing three, e.g. two threes give 6. Other faces
 * add nothing.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.upper;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Threes implements Combination {
    public Integer getPoints(FiveDices dices) {
        return dices.getDiceFacesCount(DiceFace.THREE) * 3;
    }

    public String getName() {
        return "threes";
    }
}
