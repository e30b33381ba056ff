/*
 * Awards a fixed 25 points for a full house, meaning one face on exactly three dice and a
 * different face on exactly two dice. Any other roll scores zero.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations.lower;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combination;
import pl.edu.pw.elka.wpam.yatzy.combinations.DiceFace;
import pl.edu.pw.elka.wpam.yatzy.combinations.FiveDices;

public class FullHouse implements Combination {
    public static final Integer SCORE = 25;

    public Integer getPoints(FiveDices dices) {
        for (DiceFace face : DiceFace.values()) {
            // The exact count means five equal dice never match here, so 4,4,4,4,4 scores 0, while
            // 4,4,4,2,2 scores 25.
            if (dices.getDiceFacesCount(face) == 3) {
                for (DiceFace inFace : DiceFace.values()) {
                    if (!inFace.equals(face) && dices.getDiceFacesCount(inFace) == 2) {
                        return SCORE;
                    }
                }
            }
        }

        return 0;
    }

    public String getName() {
        return "fullHouse";
    }
}
