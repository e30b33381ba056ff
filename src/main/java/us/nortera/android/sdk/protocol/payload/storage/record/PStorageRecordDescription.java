package us.nortera.android.sdk.protocol.payload.storage.record;

import us.nortera.android.sdk.protocol.constants.Constants;

/**
 * Implementation of a single Persistent Storage Record Description object. This class is capable of
 * holding every possible field that a PStorage description contains.
 * You can access the current record's parameters via the read accessors; the parameters are
 * set only at construction time.
 *
 */
public class PStorageRecordDescription<DataType extends Value> {

    /** The handle represents a key with which the configuration value can be accessed. */
    private int handle;

    /** The type of the record stored. */
    private Constants.PStorageType type;

    /** The bitmask passed denotes various pStorage flags that are described in {@link Flags}. */
    private int flags;

    /** The human readable name of the configuration setting. */
    private String name;

    /** The human readable description of the configuration setting. */
    private String description;

    /** The unit representation of the setting. */
    private String unit;

    /** Optional: When the lower limit flag is set this is the minimum allowed value. */
    private int minValue;

    /** Optional: When the upper limit flag is set this is the maximum allowed value. */
    private int maxValue;

    /** Optional: When the default value flag is set this is the default value. */
    private DataType defaultValue;

    /** Bitmask values for the pStorage record flags. */
    public class Flags {
        /** If this flag is set the variable can be written. */
        public final static int PS_FLAGS_WR = 0x02;

        /** If this flag is set the variable can be read. */
        public final static int PS_FLAGS_RD = 0x01;

        /** If this flag is set the variable has a lower limit. */
        public final static int PS_FLAGS_LLIMIT = 0x08;

        /** If this flag is set the variable has an upper limit. */
        public final static int PS_FLAGS_ULIMIT = 0x10;

        /** If this flag is set the variable has a default value. */
        public final static int PS_FLAGS_DEF = 0x04;
    }

    /**
     * Constructor that takes all possible parameters of a pStorage record description; those
     * parameters that are not covered by the passed bit mask may be unset. It is the user's
     * responsibility to check those.
     * @param handle    See {@link #getHandle}
     * @param type      See {@link #getType}
     * @param flags     See {@link #getFlags}
     * @param name      See {@link #getName}
     * @param description See {@link #getDescription}
     * @param unit      See {@link #getUnit}
     * @param lowerLimit See {@link #getMinValue}
     * @param upperLimit See {@link #getMaxValue}
     * @param initialValue See {@link #getDefaultValue}
     */
    public PStorageRecordDescription(int handle, Constants.PStorageType type, int flags, String name,
                                     String description, String unit, int lowerLimit, int upperLimit,
                                     DataType initialValue) {
        // No check ties the limits or default to the flags; a getter's value means nothing unless
        // the matching has* method is true.
        this.handle = handle;
        this.type = type;
        this.flags = flags;
        this.name = name;
        this.description = description;
        this.unit = unit;
        this.minValue = lowerLimit;
        this.maxValue = upperLimit;
        this.defaultValue = initialValue;
    }

    /**
     * @return the variable handle which is the key used to write or read the variable
     */
    public int getHandle() {
        return handle;
    }

    /**
     * @return the type of the persistent storage record.
     */
    public Constants.PStorageType getType() {
        return type;
    }


    /**
     * @return this record's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return this record's description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the unit name of this record's value. Might be null if no unit is given.
     */
    public String getUnit() {
        return unit;
    }

    /**
     * @return returns the minimum valid value that can be written.
     */
    public int getMinValue() {
        // Only meaningful when hasMinValue() is true.
        return minValue;
    }

    /**
     * @return returns the maximum valid value that can be written.
     */
    public int getMaxValue() {
        // Only meaningful when hasMaxValue() is true.
        return maxValue;
    }

    /**
     * @return returns the default value of this record.
     */
    public DataType getDefaultValue() {
        // Only meaningful when hasDefaultValue() is true; may be null otherwise.
        return defaultValue;
    }

    /**
     * @return the variable's flags as described in {@link Flags}
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @return whether the writable flag is set
     */
    public boolean isWritable() {
        // Each flag test masks a single bit, so the flags are independent of one another.
        return (flags & Flags.PS_FLAGS_WR) != 0;
    }

    /**
     * @return whether the upper limit flag is set.
     */
    public boolean hasMaxValue() {
        return (flags & (Flags.PS_FLAGS_ULIMIT)) != 0;
    }

    /**
     * @return whether the lower limit flag is set.
     */
    public boolean hasMinValue() {
        return (flags & (Flags.PS_FLAGS_LLIMIT)) != 0;
    }

    /**
     * @return whether the readable flag is set
     */
    public boolean isReadable() {
        return (flags & Flags.PS_FLAGS_RD) != 0;
    }

    /**
     * @return whether the default value flag is set.
     */
    public boolean hasDefaultValue() {
        return (flags & Flags.PS_FLAGS_DEF) != 0;
    }
}
