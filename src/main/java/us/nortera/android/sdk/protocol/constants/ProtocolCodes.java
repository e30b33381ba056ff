package us.nortera.android.sdk.protocol.constants;

/**
 * Numeric protocol codes, grouped by their high byte.
 */
public class ProtocolCodes {

    /**
     * Codes in the 0x01xx group: the die's readouts, which a setting packet subscribes to.
     */
    public static final int ROLL = 0x0101;

    public static final int MAGNETOMETER = 0x0102;

    public static final int ACCELEROMETER = 0x0103;

    public static final int TEMPERATURE = 0x0104;

    public static final int TOUCH = 0x0105;

    public static final int CAPACITIVE = 0x0106;

    public static final int ORIENTATION = 0x0107;

    public static final int FACE = 0x0108;

    public static final int TAP = 0x0109;

    public static final int POWER_MODE = 0x010A;

    public static final int BATTERY = 0x010B;


    /**
     * Codes in the 0x02xx group: version information, LED animation, requests and settings.
     */
    public static final int VERSION_INFO = 0x0201;

    public static final int LED_ANIMATION = 0x0202;

    public static final int SLEEP = 0x0203;

    public static final int MODE = 0x0204;

    public static final int ACCELEROMETER_SETTINGS = 0x0205;

    public static final int STORAGE = 0x0206;

    public static final int MAGNETOMETER_SETTINGS = 0x0207;

    public static final int CAPACITIVE_SETTINGS = 0x0208;

    public static final int ORIENTATION_SETTINGS = 0x0209;

    public static final int CODE_522 = 0x020A;



    /**
     * Codes in the 0x03xx group: authentication.
     */
    public static final int AUTH_CHALLENGE = 0x0301;

    public static final int AUTH_KEY = 0x0302;

    public static final int AUTH_STATUS = 0x0303;
}
