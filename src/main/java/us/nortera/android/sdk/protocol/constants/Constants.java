/*
 * Groups the numeric codes of the die protocol: enums pair each named state with the integer sent
 * on the wire, and nested classes hold bit masks that can be ORed together. Each enum's index()
 * gives the wire value for encoding. Every enum except Status has a static lookup that turns a
 * received integer back into a constant. That lookup returns null for any value not listed, so
 * callers must check for null before using the result.
 */
package us.nortera.android.sdk.protocol.constants;

public class Constants {
    /**
     * Result codes 0 through 5 follow declaration order, so here index() and ordinal() agree; no
     * integer-to-constant lookup is provided for this enum.
     */
    public enum Status {
        STATUS_OK                       (0),
        STATUS_UNKNOWN_CMD              (1),
        STATUS_UNKNOWN_UUID             (2),
        STATUS_PERMISSION_DENIED        (3),
        STATUS_UNSUPPORTED_FEATURE      (4),
        STATUS_WRONG_PAYLOAD            (5);

        private final int value;
        Status(int value) {
            this.value = value;
        }
        /**
         * Encode with index() rather than ordinal(), since in enums such as DataSource or
         * LedAnimationType the wire values skip numbers and the two differ.
         */
        public int index() {
            return value;
        }
    }

    /**
     * One bit per face LED, so faces combine with OR, e.g. LED_1 | LED_3 = 0x05. LED_ALL sets all
     * 32 bits (it is -1 as an int), so it also covers bits above the six faces.
     */
    public class LedFace {
        public static final int LED_ALL   = 0xFFFFFFFF;
        public static final int LED_1     = 0x00000001;
        public static final int LED_2     = 0x00000002;
        public static final int LED_3     = 0x00000004;
        public static final int LED_4     = 0x00000008;
        public static final int LED_5     = 0x00000010;
        public static final int LED_6     = 0x00000020;
    }

    /**
     * Roll flags are separate bits and can appear together, e.g. a tilted roll that was also too
     * short carries 0x03.
     */
    public class RollFlag {
        /* Die was tilted more than the threshold during its roll. */
        public static final int ROLL_FLAG_TILT      = 0x00000001;

        /* Roll was too short (time < threshold). */
        public static final int ROLL_FLAG_TOO_SHORT = 0x00000002;

        public static final int ROLL_FLAG_TOUCH     = 0x00000004;
    }

    /**
     * Readout types are distinct bits, so several can be combined in one mask, e.g. RAW | LOW_PASS
     * = 0x03.
     */
    public class AccelerometerReadoutType {
        /* m/s^2
        * Accelerometer data is passed directly from 3D Accel */
        public static final int ACCELEROMETER_READOUT_RAW       = 0x00000001;

        /* m/s^2
        * Output of the low-pass filter applied to RAW data */
        public static final int ACCELEROMETER_READOUT_LOW_PASS    = 0x00000002;

        /* m/s^2
        * Output of the high-pass filter applied to RAW data */
        public static final int ACCELEROMETER_READOUT_HIGH_PASS   = 0x00000004;
    }

    public class MagnetometerReadoutType {
        /* uT (micro-Tesla)
        * Magnetometer data is passed directly from 3D Magnetometer */
        public static final int MAGNETOMETER_READOUT_RAW          = 0x00000001;

        /* Output of the low-pass filter applied to RAW data */
        public static final int MAGNETOMETER_READOUT_LOW_PASS    = 0x00000002;
    }

    public enum DieMode {
        DIE_MODE_NORMAL                 (0),
        DIE_MODE_NO_ROLL_ANIMATIONS     (1);

        private final int value;
        DieMode(int value) {
            this.value = value;
        }
        public int index() {
            return value;
        }
        /**
         * Only 0 and 1 map to a mode; any other integer, negative ones included, returns null.
         */
        public static DieMode getMode(int mode) {
            switch (mode) {
                case 0: return DIE_MODE_NORMAL;
                case 1: return DIE_MODE_NO_ROLL_ANIMATIONS;
                default: return null;
            }
        }
    }

    public enum PowerMode {
        POWER_MODE_NORMAL               (0),
        POWER_MODE_SHUTDOWN             (1),
        POWER_MODE_SLEEP                (2);

        private final int value;
        PowerMode(int value) {
            this.value = value;
        }
        public int index() {
            return value;
        }
        /**
         * The switch has no default, so an unmatched value falls through to the null return below,
         * e.g. getType(3) gives null.
         */
        public static PowerMode getType(int type) {
            switch (type) {
                case 0: return POWER_MODE_NORMAL;
                case 1: return POWER_MODE_SHUTDOWN;
                case 2: return POWER_MODE_SLEEP;
            }
            return null;
        }
    }

    public enum BatteryState {
        BATTERY_STATE_DISCHARGING       (0),
        BATTERY_STATE_CHARGING          (1);

        private final int value;
        BatteryState(int value) {
            this.value = value;
        }
        public int index() {
            return value;
        }
        /**
         * Only 0 and 1 are known; anything else reaches the null return after the switch.
         */
        public static BatteryState getType(int type) {
            switch(type) {
                case 0: return BATTERY_STATE_DISCHARGING;
                case 1: return BATTERY_STATE_CHARGING;
            }
            return null;
        }
    }

    /**
     * Wire values start at 1, so index() is one more than ordinal() and 0 has no constant.
     */
    public enum PStorageType {
        PSTORAGE_TYPE_INT               (1),
        PSTORAGE_TYPE_VEC3D             (2),
        PSTORAGE_TYPE_STR32             (3);

        private final int value;
        PStorageType(int value) {
            this.value = value;
        }
        public int index() {
            return value;
        }
        /**
         * getType(0) and any value above 3 return null.
         */
        public static PStorageType getType(int type) {
            switch (type) {
                case 1: return PSTORAGE_TYPE_INT;
                case 2: return PSTORAGE_TYPE_VEC3D;
                case 3: return PSTORAGE_TYPE_STR32;
                default: return null;
            }
        }
    }

    /**
     * The codes are not contiguous: 8 and 12 have no constant, so getType(8) returns null.
     */
    public enum DataSource {
        DATA_SOURCE_ROLL                (1),
        DATA_SOURCE_MAGNETOMETER        (2),
        DATA_SOURCE_ACCELEROMETER       (3),
        DATA_SOURCE_TEMPERATURE         (4),
        DATA_SOURCE_TOUCH               (5),
        DATA_SOURCE_CAPACITIVE          (6),
        DATA_SOURCE_RSSI                (7),
        DATA_SOURCE_ORIENTATION         (9),
        DATA_SOURCE_LED_STATE           (10),
        DATA_SOURCE_POWER_MODE          (11),
        DATA_SOURCE_BATTERY_LEVEL       (13),
        DATA_SOURCE_STATISTICS          (14),
        DATA_SOURCE_FACE                (15),
        DATA_SOURCE_TAP                 (16);

        private final int value;
        DataSource(int value) {
            this.value = value;
        }
        public int index() {
            return value;
        }
        /**
         * Scans the 14 constants in declaration order and returns the first whose wire value
         * matches, e.g. getType(13) gives DATA_SOURCE_BATTERY_LEVEL; with no match it returns
         * null.
         */
        public static DataSource getType(int value) {
            for(int i = 0; i < DataSource.values().length; i++) {
                if(value == DataSource.values()[i].value) {
                    return DataSource.values()[i];
                }
            }
            return null;
        }
    }

    /**
     * Values 1 to 3 have no constant, so getType returns null for them as for any value other than
     * 0, 4 or 5.
     */
    public enum LedAnimationType {
        ANIMATION_CLEAR                 (0),
        ANIMATION_ROLL_OK               (4),
        ANIMATION_ROLL_FAILED           (5);

        private final int value;
        LedAnimationType(int value) {
            this.value = value;
        }
        public int index() {
            return value;
        }
        public static LedAnimationType getType(int type) {
            switch (type) {
                case 0: return ANIMATION_CLEAR;
                case 4: return ANIMATION_ROLL_OK;
                case 5: return ANIMATION_ROLL_FAILED;
                default: return null;
            }
        }
    }
}
