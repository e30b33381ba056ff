/*
 * Scores four of a kind: if any face shows on four or more dice, the result is the sum of all five
 * dice, otherwise zero.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class FourOfAKind implements Combination {
    public Integer getPoints(FiveDices dices) {
        for (DiceFace face : DiceFace.values()) {
            // Using >= 4 lets five equal faces qualify as well, e.g. 3,3,3,3,3 scores 15.
            if (dices.getDiceFacesCount(face) >= 4) {
                return dices.getFacesSum();
            }
        }

        return 0;
    }

    public String getName() {
        return "fourOfAKind";
    }
}
