/*
 * Checks that faces compare by equality and that containsAll finds a face present in a roll built
 * through createRoll.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

import java.util.Arrays;

import junit.framework.TestCase;

import org.junit.Test;

public class RollsTest extends TestCase {

	@Test
	public void testRolls() {
		assertTrue(DiceFace.ONE.equals(DiceFace.ONE));
		assertFalse(DiceFace.TWO.equals(DiceFace.ONE));
		FiveDices createRoll = RollCombinationsTest.createRoll(new Integer(1), new Integer(2), new Integer(3), new Integer(3), new Integer(4));
		// The list holds only ONE, which appears once in 1,2,3,3,4, so the check is true.
		assertTrue(createRoll.containsAll(Arrays.asList(new DiceFace[]{DiceFace.ONE})));
	}

	
}
