package us.nortera.android.sdk.protocol.payload.storage.record;

/**
 * Three integer components; its text form is "x,y,z".
 */
public class Vector3 {
    public int x;
    public int y;
    public int z;

    public Vector3() {
    }

    /**
     * Reads the text that toString writes; gives null for any other text.
     */
    public static Vector3 fromString(String text) {
        if (text == null) {
            return null;
        }
        // split drops trailing empty parts, so "1,2," has two parts and gives null. "1, 2, 3"
        // still parses, because each part is trimmed.
        String[] parts = text.split(",");
        if (parts.length != 3) {
            return null;
        }
        Vector3 vector = new Vector3();
        try {
            vector.x = Integer.parseInt(parts[0].trim());
            vector.y = Integer.parseInt(parts[1].trim());
            vector.z = Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return vector;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
