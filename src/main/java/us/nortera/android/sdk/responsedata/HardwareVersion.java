/*
 * Keeps a major and minor number set only by the constructor, with no setters. toString joins them
 * with a dot, so major 2 and minor 10 print as "2.10".
 */
package us.nortera.android.sdk.responsedata;

/**
 * Container for the hardware version number.
 */
public class HardwareVersion {

    private int major;
    private int minor;

    public HardwareVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }

}
