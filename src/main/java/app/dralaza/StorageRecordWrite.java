/*
 * Handles a storage record write. emptyPayload builds the request from the record id and the
 * Value's bytes, and parse reads the die's reply status and record id. handleReadResponse then
 * reports either success or a PStorageWriteException that carries both values. FACTORY creates a
 * handler and fills it through parse.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.PStorageWriteException;
import us.nortera.android.sdk.protocol.payload.storage.record.Value;

/**
 * Class for PStorage Record Write
 *
 */
public class StorageRecordWrite extends StorageResponse {
    public static final LegacyPacketParser<StorageRecordWrite> FACTORY = new LegacyPacketParser<StorageRecordWrite> () {
        @Override
        public StorageRecordWrite parse(Die die, byte[] buffer) {
            StorageRecordWrite handler = new StorageRecordWrite();
            handler.parse(die, buffer);
            return handler;
        }
    };

    private int recordId = 0;
    private Value value;

    public StorageRecordWrite() {
        super();
    }

    public StorageRecordWrite(int recordId, Value value) {
        super();
        this.recordId = recordId;
        this.value = value;
    }

    @Override
    public void handleReadResponse(Die die) {
        if (status == 0) {
            DiceEventBroadcaster
                .notifyPStorageValueWrite(die, recordId);
        } else {
            DiceEventBroadcaster
                .notifyPStorageFailure(
                    die,
                    new PStorageWriteException(
                            "PStorage record value write failed",
                            status, recordId)
                    );
        }
    }

    @Override
    public ByteBuffer parse(Die die, byte[] buffer) {
        ByteBuffer buf = ByteBuffer.wrap(buffer);

        // The status byte is not masked, so 0xFF is read as -1; any nonzero status counts as
        // failure.
        status = buf.get();
        // The record id is 16-bit little-endian: bytes 02 01 give 0x0102, which is 258.
        recordId = (buf.get() & 0xFF) | ((buf.get() & 0xFF) << 8);

        return buf;
    }

    @Override
    public ByteBuffer emptyPayload() {
        // value must have been set through the two-argument constructor. Its whole backing array
        // is copied, and the buffer is sized by its capacity.
        ByteBuffer valBuf = value.getData();
        ByteBuffer buffer = ByteBuffer.allocate(2 + valBuf.capacity());

        // The id is written in the same 2-byte little-endian order that parse reads.
        buffer.put((byte)(recordId & 0xFF));
        buffer.put((byte)((recordId & 0xFF00) >> 8));

        buffer.put(valBuf.array());

        return buffer;
    }
}
