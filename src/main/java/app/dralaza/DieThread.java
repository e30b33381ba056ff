/*
 * Base thread tied to one die, keeping the die and a log prefix such as "[address] " built from
 * its address.
 */
package app.dralaza;

import us.nortera.android.sdk.Die;

class DieThread extends Thread {
    protected Die die;
    protected String prefix;

    protected DieThread(Die dice, String threadName) {
        super(threadName);
        die = dice;
        prefix = "[" + die.getAddress() + "] ";
    }

    public static String buildThreadName(String className, Die die) {
        return className + "::" + die.getAddress();
    }
}
