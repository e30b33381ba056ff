/*
 * Awards a fixed 40 points when the dice hold every face of the run 1–5 or of the run 2–6. Any
 * other roll scores zero.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class LargeStraight implements Combination {
    public static final Integer SCORE = 40;

    @Override
    public Integer getPoints(FiveDices dices) {
        // Six-sided dice allow only these two five-face runs, so both are tested; e.g. 2,3,4,5,6
        // matches the second list and 1,2,3,4,6 matches neither.
        if (dices.containsAll(Arrays.asList(DiceFace.ONE, DiceFace.TWO, DiceFace.THREE, DiceFace.FOUR, DiceFace.FIVE)) ||
                dices.containsAll(Arrays.asList(DiceFace.TWO, DiceFace.THREE, DiceFace.FOUR, DiceFace.FIVE, DiceFace.SIX))) {
            return SCORE;
        } else {
            return 0;
        }
    }

    @Override
    public String getName() {
        return "largeStraight";
    }
}
