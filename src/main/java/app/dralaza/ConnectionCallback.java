package app.dralaza;

import us.nortera.android.sdk.Die;

/**
 * Interface for callbacks upon connecting to Dice
 *
 *
 */
public interface ConnectionCallback {
	/**
	 * Handler for die connection success.
	 *
	 * @param die The die that has been connected to.
	 */
    void onSuccess(Die die);

	/**
	 * Handler for die connection failure.
	 *
	 * @param die The die we attempted to connect to.
	 * @param e The exception describing what went wrong trying to connect.
	 */
    void onFailure(Die die, Exception e);
}
