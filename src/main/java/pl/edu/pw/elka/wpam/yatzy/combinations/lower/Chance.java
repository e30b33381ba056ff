/*
 * Scores the chance combination as the plain sum of all five dice faces, with no condition on the
 * roll.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class Chance implements Combination {
    public Integer getPoints(FiveDices dices) {
        return dices.getFacesSum();
    }

    public String getName() {
        return "chance";
    }
}
