/*
 * Wraps a Vector3 as a storage value of 12 bytes. getData packs x, y and z as three little-endian
 * 32-bit integers. fromString delegates parsing to Vector3 and returns null when that yields null.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class Vector3Value implements Value {
    private Vector3 vector;

    public Vector3Value(Vector3 vector) {
        this.vector = vector;
    }

    public Vector3 getVector() {
        return vector;
    }

    @Override
    public ByteBuffer getData() {
        // Bytes go x, then y, then z, least significant first, e.g. x = 258 gives 02 01 00 00. The
        // byte cast keeps only the low eight bits, so sign extension from >> 24 does no harm. The
        // buffer comes back with its position at 12, not flipped, so a reader must flip or rewind
        // it first.
        ByteBuffer storage_data = ByteBuffer.allocate(12);
        storage_data.put((byte) (vector.x & 0x000000FF));
        storage_data.put((byte) ((vector.x & 0x0000FF00) >> 8));
        storage_data.put((byte) ((vector.x & 0x00FF0000) >> 16));
        storage_data.put((byte) ((vector.x & 0xFF000000) >> 24));
        storage_data.put((byte) (vector.y & 0x000000FF));
        storage_data.put((byte) ((vector.y & 0x0000FF00) >> 8));
        storage_data.put((byte) ((vector.y & 0x00FF0000) >> 16));
        storage_data.put((byte) ((vector.y & 0xFF000000) >> 24));
        storage_data.put((byte) (vector.z & 0x000000FF));
        storage_data.put((byte) ((vector.z & 0x0000FF00) >> 8));
        storage_data.put((byte) ((vector.z & 0x00FF0000) >> 16));
        storage_data.put((byte) ((vector.z & 0xFF000000) >> 24));
        return storage_data;
    }

    public static Vector3Value fromString(String vectorString) {
        Vector3 vector = Vector3.fromString(vectorString);
        if (vector != null) {
            return new Vector3Value(vector);
        }
        return null;
    }

    @Override
    public String toString() {
        return vector.toString();
    }
}
