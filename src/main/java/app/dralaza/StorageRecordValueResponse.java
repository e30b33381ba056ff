/*
 * Parses a storage record value reply and broadcasts the value with the call that matches its
 * type. The reply carries no type of its own, so parse takes it from the description the die
 * cached earlier for the same record id. Descriptions must therefore be loaded before values are
 * read. A non-zero status is broadcast as a read failure naming the record.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.PStorageReadException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

public class StorageRecordValueResponse extends StorageResponse {
    public static final LegacyPacketParser<StorageRecordValueResponse> FACTORY = new LegacyPacketParser<StorageRecordValueResponse>() {
        @Override
        public StorageRecordValueResponse parse(Die die, byte[] payload) {
            StorageRecordValueResponse response = new StorageRecordValueResponse();
            response.parse(die, payload);
            return response;
        }
    };
    private int recordId = 0;

    /**
     * Null until a successful parse; handleReadResponse switches on it only when status is 0.
     */
    private Constants.PStorageType recordType = null;

    /**
     * Holds an IntegerValue, Vector3Value or String32Value matching recordType; the casts in
     * handleReadResponse rely on that pairing.
     */
    private Value value = null;

    public StorageRecordValueResponse() {
    }

    public StorageRecordValueResponse(int id) {
        recordId = id;
    }

    @Override
    public void handleReadResponse(Die die) {
        if (status == 0) {
            switch (recordType) {
                case PSTORAGE_TYPE_INT:
                    IntegerValue v = (IntegerValue) value;
                    DiceEventBroadcaster.notifyPStorageValueRead(die, recordId, v.getValue());

                    break;
                case PSTORAGE_TYPE_VEC3D:
                    Vector3Value vec = (Vector3Value) value;
                    DiceEventBroadcaster.notifyPStorageVectorRead(die, recordId, vec.getVector());

                    break;
                case PSTORAGE_TYPE_STR32:
                    String32Value strValue = (String32Value) value;
                    DiceEventBroadcaster.notifyPStorageStringRead(die, recordId, strValue.getString());
                    break;
            }

        } else {
            DiceEventBroadcaster.notifyPStorageFailure(die, new PStorageReadException("PStorage record value read failed", status, recordId));
        }
    }

    @Override
    public ByteBuffer parse(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        status = payloadBuffer.get();
        // The id is read before the status check, so a failed reply still names its record in the
        // failure broadcast.
        recordId = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);
        if (status == 0) {
            byte[] data;

            recordType = die.valueDescriptions.get(recordId).getType();
            switch (recordType) {
                case PSTORAGE_TYPE_INT:
                    // Computed in int arithmetic before widening, so FF FF FF FF gives -1 in v,
                    // and the cast back to int keeps -1.
                    long v = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);

                    value = new IntegerValue((int) v);

                    break;
                case PSTORAGE_TYPE_VEC3D:
                    Vector3 vec = new Vector3();
                    // Each vector component is a four-byte little-endian int, in the order x, y,
                    // z, twelve bytes in all.
                    vec.x = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);
                    vec.y = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);
                    vec.z = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);

                    value = new Vector3Value(vec);

                    break;
                case PSTORAGE_TYPE_STR32:
                    // A string value is a fixed 32-byte, NUL-padded field.
                    data = new byte[32];
                    for (int i = 0; i < 32; i++) {
                        data[i] = payloadBuffer.get();
                    }
                    value = new String32Value(readString(data));

                    break;
                default:
                    // Types other than the three handled throw PacketException, leaving value
                    // null.
                    throw new PacketException("PStorage record type is invalid.");
            }
        }
        return payloadBuffer;
    }

    @Override
    public ByteBuffer emptyPayload() {
        ByteBuffer ret = ByteBuffer.allocate(2);
        ret.put((byte) (recordId & 0xFF));
        ret.put((byte) ((recordId & 0xFF00) >> 8));
        return ret;
    }

}
