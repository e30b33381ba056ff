package pl.edu.pw.elka.wpam.yatzy.utils;

/**
 * Stores application's constants.
 */
public interface Constants {
    /**
     * Tag used for logs.
     */
    public static final String LOG_TAG = "WPAM";

    /**
     * Is is debug mode? If so Logs are displayed.
     */
    public static final boolean DEBUG = false;

    /**
     * How many dices is used during game.
     */
    public static final int DICE_AMOUNT = 5;

    /**
     * Amount of roll allowed into one turn.
     */
    public static final int ROLLS_AMOUNT = 3;

}
