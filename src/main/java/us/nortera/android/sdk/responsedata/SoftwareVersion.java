/*
 * Keeps major, minor and build numbers set only by the constructor, with no setters. toString
 * joins them with dots and adds no padding, so 1, 4 and 12 print as "1.4.12".
 */
package us.nortera.android.sdk.responsedata;

/**
 * Container for the software version number.
 */
public class SoftwareVersion {

    private int major;
    private int minor;
    private int build;

    public SoftwareVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() { return build; }

    @Override
    public String toString() {
        return major + "." + minor + "." + build;
    }

}
