/*
 * Gives each scoring category a string key, groups the keys into upper, lower and full lists, and
 * builds one shared map from each key to its scoring rule. Callers look up a rule by key in
 * COMBINATIONS_MAP and ask it for the points of a FiveDices. The lists and the map are wrapped
 * unmodifiable, so every caller sees the same fixed set. The map is built once while the class
 * initialises, and its thirteen entries match the thirteen keys in ALL.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.pw.elka.wpam.yatzy.combinations.lower.Chance;
import pl.edu.pw.elka.wpam.yatzy.combinations.lower.FourOfAKind;
import pl.edu.pw.elka.wpam.yatzy.combinations.lower.FullHouse;
import pl.edu.pw.elka.wpam.yatzy.combinations.lower.LargeStraight;
import pl.edu.pw.elka.wpam.yatzy.combinations.lower.SmallStraight;
import pl.edu.pw.elka.wpam.yatzy.combinations.lower.ThreeOfAKind;
import pl.edu.pw.elka.wpam.yatzy.combinations.lower.Yahtzee;
import pl.edu.pw.elka.wpam.yatzy.combinations.upper.Fives;
import pl.edu.pw.elka.wpam.yatzy.combinations.upper.Fours;
import pl.edu.pw.elka.wpam.yatzy.combinations.upper.Ones;
import pl.edu.pw.elka.wpam.yatzy.combinations.upper.Sixes;
import pl.edu.pw.elka.wpam.yatzy.combinations.upper.Threes;
import pl.edu.pw.elka.wpam.yatzy.combinations.upper.Twos;

public class Combinations {
	public static final String ONES = "ones";
	public static final String TWOS = "twos";
	public static final String THREES = "threes";
	public static final String FOURS = "fours";
	public static final String FIVES = "fives";
	public static final String SIXES = "sixes";
	public static final String THREE_OF_A_KIND = "threeOfAKind";
	public static final String FOUR_OF_A_KIND = "fourOfAKind";
	public static final String YAHTZEE = "yatzy";
	public static final String FULL_HOUSE = "fullHouse";
	public static final String SMALL_STRAIGHT = "smallStraight";
	public static final String LARGE_STRAIGHT = "largeStraight";
	public static final String CHANCE = "chance";
	
	/**
	 * Keys in scoring-sheet order; the wrappers make add or remove throw
	 * UnsupportedOperationException.
	 */
	public static final List<String> UPPER = Collections.unmodifiableList(Arrays.asList(new String[]{ONES, TWOS, THREES, FOURS, FIVES, SIXES}));
	public static final List<String> LOWER = Collections.unmodifiableList(Arrays.asList(new String[]{THREE_OF_A_KIND, FOUR_OF_A_KIND, YAHTZEE, FULL_HOUSE, SMALL_STRAIGHT, LARGE_STRAIGHT, CHANCE}));
	/**
	 * Upper keys followed by lower keys in the same order, so iterating ALL visits every key that
	 * the map holds.
	 */
	public static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(new String[]{ONES, TWOS, THREES, FOURS, FIVES, SIXES, THREE_OF_A_KIND, FOUR_OF_A_KIND, YAHTZEE, FULL_HOUSE, SMALL_STRAIGHT, LARGE_STRAIGHT, CHANCE}));
	/**
	 * Initialised after the String constants, which getMap needs as keys; the values are stateless
	 * rule objects shared by all callers.
	 */
	public static final Map<String, Combination> COMBINATIONS_MAP = getMap();
	
	/**
	 * Each key is put once, so no entry is overwritten; the map is wrapped before it is returned
	 * and so cannot change afterwards.
	 */
	private static Map<String, Combination> getMap(){
		Map<String, Combination> map = new HashMap<String, Combination>();
//upper section
		map.put(ONES, new Ones());
		map.put(TWOS, new Twos());
		map.put(THREES, new Threes());
		map.put(FOURS, new Fours());
		map.put(FIVES, new Fives());
		map.put(SIXES, new Sixes());
		map.put(THREE_OF_A_KIND, new ThreeOfAKind());
		map.put(FOUR_OF_A_KIND, new FourOfAKind());
		map.put(YAHTZEE, new Yahtzee());
		map.put(SMALL_STRAIGHT, new SmallStraight());
		map.put(LARGE_STRAIGHT, new LargeStraight());
		map.put(FULL_HOUSE, new FullHouse());
		map.put(CHANCE, new Chance());
		return Collections.unmodifiableMap(map);
	}
}
