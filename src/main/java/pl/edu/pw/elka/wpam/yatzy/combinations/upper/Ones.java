/*
 * Scores the ones box as the count of dice showing one, since each is worth one point; e.g. three
 * ones give 3.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.upper;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Ones implements Combination {
    public Integer getPoints(FiveDices dices) {
        return dices.getDiceFacesCount(DiceFace.ONE);
    }

    public String getName() {
        return "ones";
    }
}
