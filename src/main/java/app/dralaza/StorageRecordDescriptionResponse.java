/*
 * Parses one storage record description from a die, caches it on the die, and drives a walk
 * through record ids. Each successful reply triggers a request, wrapped in a StoragePacket, for
 * the next id. The first non-zero status ends the walk with an initialization notice. Value
 * replies later use the cached descriptions to learn each record's type.
 */
package app.dralaza;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

public class StorageRecordDescriptionResponse extends StorageResponse {
    private static String TAG = StorageRecordDescriptionResponse.class.getSimpleName();
    public static final LegacyPacketParser<StorageRecordDescriptionResponse> FACTORY = new LegacyPacketParser<StorageRecordDescriptionResponse>() {
        @Override
        public StorageRecordDescriptionResponse parse(Die die, byte[] payload) {
            StorageRecordDescriptionResponse response = new StorageRecordDescriptionResponse();
            response.parse(die, payload);
            return response;
        }
    };
    /**
     * Set by the constructor for an outgoing request, or overwritten by parse from the reply. It
     * stays 0 when a reply arrives through the factory with a non-zero status.
     */
    private int recordId = 0;

    public StorageRecordDescriptionResponse() {
    }

    public StorageRecordDescriptionResponse(int id) {
        recordId = id;
    }

    @Override
    public void handleReadResponse(Die die) {
        // Status 0 means a record was described, so the next id is asked for: a reply for record 4
        // leads to a request for record 5.
        if (status == 0) {
            // request the description of the next record
            StoragePacket p = new StoragePacket(3, new StorageRecordDescriptionResponse(recordId + 1));
            HandlerPacket nextStoragePacketRequest = new HandlerPacket(ProtocolCodes.STORAGE, p);
            DiceController.sendPacket(nextStoragePacketRequest, die);
        } else {
            // Any non-zero status stops the chain and reports the storage link as initialized.
            DiceEventBroadcaster.notifyPStorageCommunicationInitialized(die);
        }
    }

    @Override
    public ByteBuffer parse(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);

        // On a non-zero status nothing more is read and no description is cached.
        status = payloadBuffer.get();
        if (status == 0) {
            recordId = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8);
            byte[] name;
            byte[] description;
            byte[] unit;
            byte[] strValue;
            PStorageRecordDescription record;
            // The header is status, a two-byte little-endian id, a type byte and a flags byte. It
            // is followed by 24 name, 64 description and 8 unit bytes, then two four-byte limits:
            // 109 bytes before the value.
            Constants.PStorageType recordType = Constants.PStorageType.getType(payloadBuffer.get());

            byte flags = payloadBuffer.get();

            // Text fields are fixed-width and NUL-padded; readString cuts each one at its first
            // NUL.
            name = new byte[24];
            for (int i = 0; i < 24; i++) {
                name[i] = payloadBuffer.get();
            }
            description = new byte[64];
            for (int i = 0; i < 64; i++) {
                description[i] = payloadBuffer.get();
            }
            unit = new byte[8];
            for (int i = 0; i < 8; i++) {
                unit[i] = payloadBuffer.get();
            }
            // Minimum and maximum are little-endian four-byte ints: 9C FF FF FF gives -100 because
            // the top byte lands in the sign bit.
            int minValue = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) |
                    ((payloadBuffer.get() & 0xFF) << 16) | ((payloadBuffer.get() & 0xFF) << 24);
            int maxValue = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) |
                    ((payloadBuffer.get() & 0xFF) << 16) | ((payloadBuffer.get() & 0xFF) << 24);
            // The default value that follows takes four bytes for an int, twelve for a vector and
            // 32 for a string, so whole replies are 113, 121 or 141 bytes.
            switch (recordType) {
                case PSTORAGE_TYPE_INT:
                    int v = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);

                    record = new PStorageRecordDescription(recordId, recordType, flags, readString(name), readString(description),
                            readString(unit), minValue, maxValue, new IntegerValue(v));
                    break;
                case PSTORAGE_TYPE_VEC3D:
                    Vector3 vec = new Vector3();
                    vec.x = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);
                    vec.y = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);
                    vec.z = (payloadBuffer.get() & 0xFF) | ((payloadBuffer.get() & 0xFF) << 8) | ((payloadBuffer.get() & 0xFF) << 16)
                            | ((payloadBuffer.get() & 0xFF) << 24);

                    record = new PStorageRecordDescription(recordId, recordType, flags, readString(name), readString(description),
                            readString(unit), minValue, maxValue, new Vector3Value(vec));
                    break;
                case PSTORAGE_TYPE_STR32:
                    strValue = new byte[32];
                    for (int i = 0; i < 32; i++) {
                        strValue[i] = payloadBuffer.get();
                    }
                    record = new PStorageRecordDescription(recordId, recordType, flags, readString(name), readString(description),
                            readString(unit), minValue, maxValue, new String32Value(readString(strValue)));
                    break;
                default:
                    // Any other type ends parsing with PacketException before anything is cached.
                    throw new PacketException("PStorage record type is invalid.");
            }
            // Stored under the parsed id, replacing any earlier description for that id. Value
            // replies look the type up here.
            die.valueDescriptions.put(recordId, record);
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
