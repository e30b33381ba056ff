package us.nortera.android.sdk.protocol.constants;

/**
 * Numeric protocol codes, grouped by their high byte.
 */
public class ProtocolCodes {

    /**
     * Codes in the 0x01xx group; the decimal name equals the hex value, for example 0x0101 is 257.
     */
    public static final int CODE_257 = 0x0101;

    public static final int CODE_258 = 0x0102;

    public static final int CODE_259 = 0x0103;

    public static final int CODE_260 = 0x0104;

    public static final int CODE_261 = 0x0105;

    public static final int CODE_262 = 0x0106;

    public static final int CODE_263 = 0x0107;

    public static final int CODE_264 = 0x0108;

    public static final int CODE_265 = 0x0109;

    public static final int CODE_266 = 0x010A;

    public static final int CODE_267 = 0x010B;


    /**
     * Codes in the 0x02xx group; 0x0201 is 513.
     */
    public static final int CODE_513 = 0x0201;

    public static final int CODE_514 = 0x0202;

    public static final int CODE_515 = 0x0203;

    public static final int CODE_516 = 0x0204;

    public static final int CODE_517 = 0x0205;

    public static final int CODE_518 = 0x0206;

    public static final int CODE_519 = 0x0207;

    public static final int CODE_520 = 0x0208;

    public static final int CODE_521 = 0x0209;

    public static final int CODE_522 = 0x020A;



    /**
     * Codes in the 0x03xx group; 0x0301 is 769.
     */
    public static final int CODE_769 = 0x0301;

    public static final int CODE_770 = 0x0302;

    public static final int CODE_771 = 0x0303;
}
