/*
 * Sends an LED animation to a die and turns the die's LED-state replies into broadcasts. The
 * request is the base PacketHandler payload followed by the encoded AnimationData. parseBytes
 * decodes replies into ledState, which the notification and read handlers then pass on. Write
 * results and subscription results are forwarded as status events.
 */
package app.dralaza;

import android.bluetooth.BluetoothGatt;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.LedStateData;

/**
 * Handler for LedAnimationPayload response, and creator/dispatcher of LedAnimationPayload requests
 *
 *
 */

public class LedAnimationPayload extends PacketHandler {
    public static final int FLAG_1 = 1 << 0;
    public static final int FLAG_2 = 1 << 1;
    public static final int FLAG_4 = 1 << 2;
    public static final int FLAG_8 = 1 << 3;
    public static final int FLAG_16 = 1 << 4;
    public static final int FLAG_32 = 1 << 5;
    /**
     * Bits 0 through 5 together, which equals 63.
     */
    public static final int FLAG_ALL =
		    FLAG_1 + FLAG_2 + FLAG_4 +
		    FLAG_8 + FLAG_16 + FLAG_32;

    public static final PayloadFactory<LedAnimationPayload> FACTORY = new PayloadFactory<LedAnimationPayload>() {
        @Override
        public LedAnimationPayload create(Die die, byte[] buffer) {
            LedAnimationPayload handler = new LedAnimationPayload();
            handler.parseBytes(die, buffer);
            return handler;
        }

        @Override
        public LedAnimationPayload createEmpty() {
            // This instance has no animation, so it can be used for parsing but not for
            // emptyBuffer.
            return new LedAnimationPayload();
        }
    };

    /**
     * Die state that was returned by the die. This is set after this handler is used to parse
     * Packet data received from the dice.
     */
    public LedStateData ledState;

    private int status;

    public int getStatus() {
        return status;
    }

    /** animation to be sent in a request packet */
    private AnimationData animation;

	public LedAnimationPayload() {}

    public LedAnimationPayload(
	    AnimationData animation) {
        this.animation = animation;
    }

    @Override
    public ByteBuffer emptyBuffer() {
    	ByteBuffer base = super.emptyBuffer();
    	// base.array() copies the whole backing array, and the new buffer is sized from
    	// base.capacity(), so the animation bytes follow directly after it. An animation is
    	// required here; with the no-argument constructor, animation is null.
    	base.rewind();

	    ByteBuffer buffer = ByteBuffer.allocate(base.capacity() + animation.computeSize());
        buffer.put(base.array());
	    buffer.put(animation.encode().array());
        return buffer;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LedAnimationPayload)) {
            return false;
        }
	    LedAnimationPayload test = (LedAnimationPayload)o;
        // Two payloads without animations skip this check. AnimationData defines no equals, so
        // otherwise only the same animation object matches.
        if (animation != null || test.animation != null) {
            if (animation == null || !animation.equals(test.animation))
                return false;
        }
        if (status != test.status) {
            return false;
        }
        return true;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        // GATT_SUCCESS reports no error; any other status becomes a DieCommunicationException that
        // carries the status.
        DiceEventBroadcaster.
                notifyRunLedAnimationStatus(die,
                        status == BluetoothGatt.GATT_SUCCESS ?
                                null :
                                new DieCommunicationException(
                                        "Running led animation failed", status));
    }

    @Override
    public ByteBuffer parseBytes(Die die, byte[] buffer) {
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        LedStateData ledStateData = new LedStateData();
        // Reads 13 bytes in order: timestamp, animation id and mask as 32-bit little-endian
        // values, then a one-byte type. Each byte is masked with 0xff, so 0x80 adds 128 rather
        // than -128. For example, bytes 10 27 00 00 give a timestamp of 10000. Fewer than 13 bytes
        // makes get throw BufferUnderflowException.
        ledStateData.timestamp = (buf.get() & 0xff) | ((buf.get() & 0xff) << 8) |
            ((buf.get() & 0xff) << 16) |
            ((buf.get() & 0xff) << 24);

        ledStateData.animation_id = (buf.get() & 0xff) |
            ((buf.get() & 0xff) << 8) |
            ((buf.get() & 0xff) << 16) |
            ((buf.get() & 0xff) << 24);
        ledStateData.mask = (buf.get() & 0xff) |
            ((buf.get() & 0xff) << 8) | ((buf.get() & 0xff) << 16) |
            ((buf.get() & 0xff) << 24);
        ledStateData.type = buf.get() & 0xff;
        ledState = ledStateData;
        // The returned buffer is positioned just after the type byte.
        return buf;

    }

	@Override
    public void handleNotification(Die die) {
        DiceEventBroadcaster.notifyLedState(
                die, ledState, null
        );
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS){
            DiceEventBroadcaster.notifyLedState(
                    die, ledState, null
            );
        } else {
            // ledState is passed even on failure, so it holds the last parsed value, or null if
            // nothing was parsed.
            DiceEventBroadcaster.notifyLedState(
                    die, ledState, new DieCommunicationException(
                            "Read failed", status
                    )
            );
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        // The raw GATT status is forwarded, tagged with the LED-state data source.
        DiceEventBroadcaster.
                notifySubscriptionChangeStatus(die,
                        status,
                        Constants.DataSource.DATA_SOURCE_LED_STATE);

    }

}
