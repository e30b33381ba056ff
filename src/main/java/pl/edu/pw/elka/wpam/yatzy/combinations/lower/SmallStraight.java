/*
 * Awards a fixed 30 points when the dice hold every face of one of the three four-face runs 1–4,
 * 2–5 or 3–6. Any other roll scores zero.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import java.util.Arrays;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class SmallStraight implements Combination {
    public static final Integer SCORE = 30;

    public Integer getPoints(FiveDices dices) {
        // A large straight always holds a four-face run, so 1,2,3,4,5 scores 30 here too;
        // 1,2,3,5,6 matches no list and scores 0.
        if (dices.containsAll(Arrays.asList(DiceFace.ONE, DiceFace.TWO, DiceFace.THREE, DiceFace.FOUR)) ||
                dices.containsAll(Arrays.asList(DiceFace.TWO, DiceFace.THREE, DiceFace.FOUR, DiceFace.FIVE)) ||
                dices.containsAll(Arrays.asList(DiceFace.THREE, DiceFace.FOUR, DiceFace.FIVE, DiceFace.SIX))) {
            return SCORE;
        } else {
            return 0;
        }
    }

    public String getName() {
        return "smallStraight";
    }
}
