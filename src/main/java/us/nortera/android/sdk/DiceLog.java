/*
 * Thin static wrapper: each level forwards to the matching android.util.Log call under the
 * caller's tag.
 */
package us.nortera.android.sdk;

import android.util.Log;

/**
 * The die SDK's log, written on android.util.Log.
 */
public class DiceLog {

    private DiceLog() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    /**
     * Simply the three-argument debug, so exceptions passed here are logged at debug level.
     */
    public static void debugException(String tag, String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Writes at info level, the same as info.
     */
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
