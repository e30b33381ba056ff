/*
 * Defines a scoring rule: a display name plus the points it awards five dice.
 */
package pl.edu.pw.elka.wpam.yatzy.combinations;

public interface Combination {

	public String getName();
	
	public Integer getPoints(FiveDices fiveDices);
}
