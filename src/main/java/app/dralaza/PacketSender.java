package app.dralaza;

import java.io.IOException;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * Thread that sends a packet to a die. Simply sends the packet that is assigned.
 */
class PacketSender extends DieThread {
    private static final String TAG = PacketSender.class.getSimpleName();

    /** Packet to be sent */
    private Packet payload;

    /** Flag to be set once sent */
    private boolean sent;

    /** Flag to be set while sending */
    private boolean sending;

    /**
     * @param die    die to send the packet to
     * @param packet packet to sent to a die
     */
    PacketSender(Die die, Packet packet) {
        super(die, buildThreadName(TAG, die));
        payload = packet;
        sent = false;
        sending = false;
    }

    private void sendPacket() {
        SlipOutputStream writer;

        try {
            // The die's output stream is wrapped in SLIP framing; failure to obtain it leaves sent
            // false and sends nothing.
            writer = new SlipOutputStream(die.getOutputStream());
        } catch (Exception connEx) {
            DiceLog.debug(TAG, "Failed to establish connection to dice " + die.getAddress() , connEx);
	        sent = false;
	        writer = null;
        }

        if (writer == null) {
            DiceLog.error(TAG, String.format(
                    "Cannot send packet to dice %s due to null Packet writer.",
                    die.getAddress()));

            sent = false;

            return;
        }

        DiceLog.debug(TAG, String.format("Sending packet to die %s", die.getAddress()));
        try {
            // Sending stays true only while writePacket runs and is cleared on both success and
            // failure.
            sending = true;
            writer.writePacket(payload);

	        DiceLog.debug(TAG, "Packet sent ok.");
	        // Sent is only set once writePacket returns without an IOException; other exceptions
	        // escape run.
	        sent = true;
        } catch (IOException writeEx) {
            DiceLog.debug(TAG, "Failed to send packet to " + die.getAddress(), writeEx);
	        sending = false;
	        return;
        }

	    sending = false;
	    DiceLog.debug(TAG, "Packet has been sent to die " + die.getAddress());
    }

    /** {@inheritDoc} */
    @Override
	public void run() {
        sendPacket();
    }

    /**
     * Flags are plain fields read from other threads without locking, so a reader may see a stale
     * value.
     */
    boolean isSending() {
        return sending;
    }

    boolean wasSent() {
	    return sent;
    }
}
