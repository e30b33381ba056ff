/*
 * Per-die thread that reads SLIP frames from the die's input stream, parses each with the parser
 * keyed by its first byte and passes the packet to DiceController. run opens the reader and loops
 * until running is cleared or a read fails. interrupt, called from another thread, clears running
 * and closes the reader under readerLock. Failing to open, or a read error while still running,
 * reports the die disconnected through both notifiers.
 */
package app.dralaza;

import java.io.IOException;
import java.util.Map;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceEventBroadcaster;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.DieConnectionNotifier;

/**
 * A thread that listens for incoming packets from a dice.
 */
public class PacketReceiveThread extends DieThread{
	
	private static final String TAG = PacketReceiveThread.class.getSimpleName();

	private SlipInputStream packetReader = null;

    /**
     * volatile because interrupt writes it from another thread while run reads it.
     */
    private volatile boolean running = true;

    /**
     * Guards packetReader, which run assigns and reads while interrupt closes and clears it.
     */
    private Object readerLock = new Object();
	
	private Die die;
	/**
	 * Keyed by the first byte of each frame; a byte with no entry falls back to RawPacket.PARSER.
	 */
	private Map<Byte, PacketParser<?>> parsers;

	/**
	 * Constructor.
	 * 
	 * @param dice
	 *            The dice for which to construct the packet receiver.
     * @param parsers
	 *            The supported packet parsers.
	 */
    public PacketReceiveThread(Die dice, Map<Byte, PacketParser<?>> parsers) {
        super(dice, buildThreadName(TAG, dice));
		this.die = dice;
		this.parsers = parsers;
	}

	@Override
	public void run() {
        DiceLog.debug(TAG, "started thread for die " + die.getAddress());

		// On failure the disconnect is reported once and the thread ends.
		try {
            synchronized (readerLock) {
                packetReader = new SlipInputStream(die.getInputStream());
            }
		} catch (Exception e) {
            DiceLog.debugException(TAG, "Failed to establish connection to die " + die.getAddress(), e);
            DieConnectionNotifier.notifyDisconnected(die);
            DiceEventBroadcaster.notifyConnectionLost(die);
            return;
		}
		
		while (running) {
            SlipInputStream packetReader;
            synchronized (readerLock) {
                // Copied under the lock so the blocking read below runs outside it, leaving
                // interrupt free to take the lock and close the stream.
                packetReader = this.packetReader;
            }

            if (packetReader == null) {
                DiceLog.error(TAG, String.format("Cannot receive packet from die %s due to null Packet reader.", die.getAddress()));
                DieConnectionNotifier.notifyDisconnected(die);
                DiceEventBroadcaster.notifyConnectionLost(die);
				break;
			}

            DiceLog.debug(TAG, String.format("Attempting to receive a packet from die %s", die.getAddress()));

			Packet packet;
			
			try {
                packet = packetReader.readPacket(die, parsers);
			} catch (IOException e) {
                DiceLog.debugException(TAG, "Failed to receive packet from " + die.getAddress(), e);
                // A receiver stopped by interrupt() closed its own stream: the die was not lost.
                if (running) {
                    DieConnectionNotifier.notifyDisconnected(die);
                    DiceEventBroadcaster.notifyConnectionLost(die);
                }
				return;
			}
			
			// Null comes from end of stream or a one-byte frame; either one ends the thread
			// without a disconnect notice.
			if (packet == null) {
                DiceLog.debug(TAG, "There was no packet from dice " + die.getAddress());
				break;
			}

            DiceLog.debug(TAG, "Received packet from dice " + die.getAddress());
            DiceController.onPacketReceived(die, packet);
		}
	}

    @Override
    public void interrupt() {
        if (running) {
            DiceLog.debug(TAG, prefix + "interrupt()");
            running = false;

            synchronized (readerLock) {
                if (packetReader != null) {
                    try {
                        // Closing the reader makes the read blocked in run fail with IOException;
                        // running is already false by then, so run reports no disconnect.
                        packetReader.close();
                        // Cleared only after a successful close; if close throws, the field keeps
                        // the old reader.
                        packetReader = null;
                    } catch (IOException e) {
                        DiceLog.debugException(TAG, prefix + "at interrupt, ", e);
                    }
                }
            }

            // Interrupts the receiver thread, whichever thread calls this.
            super.interrupt();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PacketReceiveThread) {
            PacketReceiveThread other = (PacketReceiveThread) o;
            // Receivers are equal when their dice have the same address, whatever their state.
            if (this.die != null && other.die != null && this.die.getAddress().equals(other.die.getAddress())) {
                return true;
            }
        }
        return false;
    }
}
