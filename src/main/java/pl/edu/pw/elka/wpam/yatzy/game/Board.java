/*
 * Holds one player's score sheet as a map from combination name to points, and each name can be
 * stored at most once. save fills the boxes. The sum methods total the names in the upper and
 * lower groups of Combinations, and getScore adds a 35-point bonus once the upper total reaches
 * 63. reset empties the sheet.
 */
package pl.edu.pw.elka.wpam.yatzy.game;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.edu.pw.elka.wpam.yatzy.combinations.Combinations;

public class Board {

    public static final Integer UPPER_BONUS_LIMIT = 63;
    public static final Integer UPPER_BONUS_VALUE = 35;

    /**
     * A name present as a key is a used box. A name that is absent is still open, and the sums
     * count it as zero.
     */
    private Map<String, Integer> combinations = new HashMap<String, Integer>();

    public void reset() {
        combinations.clear();
    }

    public Map<String, Integer> getCombinations() {
        return Collections.unmodifiableMap(combinations);
    }

    public Set<String> getUsedCombinations() {
        // Returns the map's live key set rather than a snapshot, so the result reflects later
        // saves and resets.
        return combinations.keySet();
    }

    public boolean isUsed(String combName) {
        return combinations.containsKey(combName);
    }

    public Set<String> getUnusedCombinations() {
        // Starts from a copy of every combination name and removes each saved one, so the caller
        // gets a new set that the board never changes.
        Set<String> unusedCombinations = new HashSet<String>(Combinations.ALL);
        for (String combName : combinations.keySet()) {
            unusedCombinations.remove(combName);
        }
        return unusedCombinations;
    }

    public void save(String combName, Integer points) {
        // Refuses a second save of the same name so a box is never overwritten. The unchecked
        // RuntimeException leaves the map unchanged.
        if (combinations.containsKey(combName)) {
            throw new RuntimeException("Board already has combination with name: " + combName);
        }

        combinations.put(combName, points);
    }

    public Integer getUpperSum() {
        int sum = 0;
        for (String comb : Combinations.UPPER) {
            Integer value = combinations.get(comb);
            if (value != null) {
                sum += value;
            }
        }

        return sum;
    }

    public Integer getLowerSum() {
        int sum = 0;
        for (String comb : Combinations.LOWER) {
            Integer value = combinations.get(comb);
            if (value != null) {
                sum += value;
            }
        }

        return sum;
    }

    public Integer getScore() {
        Integer upper = getUpperSum();
        Integer lower = getLowerSum();

        Integer bonus = 0;
        // For example, an upper total of 63 earns the 35 bonus, giving 63 + lower + 35. At 62
        // there is no bonus.
        if (upper >= UPPER_BONUS_LIMIT) {
            bonus += UPPER_BONUS_VALUE;
        }

        return upper + lower + bonus;
    }

    public boolean isFilled() {
        // Counts as filled when the number of saved names equals the size of Combinations.ALL.
        // save does not check names against ALL.
        return combinations.size() == Combinations.ALL.size();
    }
}
