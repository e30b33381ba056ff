package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * Common form of a storage record value that can be encoded into bytes.
 */
public interface Value {
    // Return a ByteBuffer with the storage data contents
    ByteBuffer getData();
}
