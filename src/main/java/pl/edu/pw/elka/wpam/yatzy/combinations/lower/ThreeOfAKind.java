/*
 * Scores three of a kind: if any face shows on three or more dice, the result is the sum of all
 * five dice, otherwise zero.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class ThreeOfAKind implements Combination {
    public Integer getPoints(FiveDices dices) {
        for (DiceFace face : DiceFace.values()) {
            // Using >= 3 lets four or five equal faces qualify too, e.g. 5,5,5,5,2 scores 22.
            if (dices.getDiceFacesCount(face) >= 3) {
                return dices.getFacesSum();
            }
        }

        return 0;
    }

    public String getName() {
        return "threeOfAKind";
    }
}
