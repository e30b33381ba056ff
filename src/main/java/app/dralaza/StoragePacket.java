/*
 * Handles the storage protocol exchange with a die in one packet handler. Incoming payloads are
 * split by their leading byte into a status and a typed StorageResponse, which then handles the
 * read result. Outgoing requests are built by emptyBuffer from the base buffer, a one-byte id and
 * the wrapped response's request bytes. A successful write is followed by a storage query, whose
 * reply comes back through parseBytes and handleReadResponse.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.constants.ProtocolCodes;

public class StoragePacket extends PacketHandler {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;
    private static final String TAG = StoragePacket.class.getSimpleName();
    public static final PayloadFactory<StoragePacket> FACTORY = new PayloadFactory<StoragePacket>() {
        @Override
        public StoragePacket create(Die d, byte[] payload) {
            StoragePacket packet = new StoragePacket();
            packet.parseBytes(d, payload);
            return packet;
        }

        @Override
        public StoragePacket createEmpty() {
            return new StoragePacket();
        }
    };
    int status;
    StorageResponse payload;
    /**
     * Sub-command id written after the base bytes. equals compares packets by this field alone,
     * ignoring status and payload.
     */
    private int id;

    public StoragePacket() {
    }

    public StoragePacket(int id, StorageResponse res){
        this.id = id;
        this.payload = res;
    }

    @Override
    public ByteBuffer emptyBuffer() {
        ByteBuffer baseBuf = super.emptyBuffer();
        ((Buffer) baseBuf).rewind();
        ByteBuffer payloadBuf = payload.emptyPayload();
        // Sized as base bytes plus one id byte plus the response's request bytes. For example, a
        // description request for record 5 adds the id byte followed by 05 00.
        ByteBuffer buf = ByteBuffer.allocate(baseBuf.capacity() + 1 + payloadBuf.capacity());
        buf.put(baseBuf.array());
        // Only the low eight bits of id are written.
        buf.put((byte) id);
        buf.put(payloadBuf.array());
        return buf;
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof StoragePacket)) {
            return false;
        }
        StoragePacket p = (StoragePacket) o;

        return (this.id == p.id);
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // the result of the written command is fetched with a follow-up query
            DiceController.sendPacket(new QueryPacket(ProtocolCodes.STORAGE), die);
        } else {
            DiceEventBroadcaster.notifyPStorageOperationFailed(die, status);
        }
    }

    @Override
    public ByteBuffer parseBytes(Die die, byte[] payload) {
        ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);
        LegacyPacketParser<? extends StorageResponse> nextPacket;

        // Read as a signed byte, so values from 0x80 upward become negative and fall to the
        // default case.
        status = payloadBuffer.get();

        // the leading byte selects how the rest of the payload is parsed
        switch (status) {
            case 2:
                nextPacket = StorageResetResponse.FACTORY;
                break;
            case 4:
                nextPacket = StorageRecordDescriptionResponse.FACTORY;
                break;
            case 6:
                nextPacket = StorageRecordValueResponse.FACTORY;
                break;
            case 8:
                nextPacket = StorageRecordWrite.FACTORY;
                break;
            default:
                nextPacket = EmptyStorageResponse.FACTORY;
                break;
        }
        // Everything after the leading byte is copied out and handed to the chosen parser, which
        // reads it from index zero.
        byte temp[] = new byte[payloadBuffer.remaining()];
        payloadBuffer.get(temp);

        this.payload = nextPacket.parse(die, temp);

        return payloadBuffer;
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // On success the typed response decides what to broadcast or request next.
            this.payload.handleReadResponse(die);
        } else {
            DiceEventBroadcaster.notifyPStorageOperationFailed(die, status);
        }
    }

}
