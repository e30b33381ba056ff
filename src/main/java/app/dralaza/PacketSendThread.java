/*
 * Concrete sender whose run loop alternates between waiting out the current send and taking the
 * next packet. While a PacketSender is alive it polls every POLL_INTERVAL_MS. Once the sender has
 * ended, the loop cancels the timer, logs whether the packet went out, clears sendThread and
 * blocks on the queue. onTimeout runs on the TimeoutThread and stops an unfinished sender, which
 * the loop sees on its next poll. Interrupting the thread ends the loop from either sleep or take.
 */
package app.dralaza;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * A thread that actually sends the packet to a dice
 * and checks periodically while it is doing the send operation.
 */
public class PacketSendThread extends AbstractPacketSender {
    protected static final String TAG = PacketSendThread.class
            .getSimpleName();

    public PacketSendThread(Die dice, long timeout) {
        super(dice, timeout);
	}
	
	public void run() {
		running = true;
		
		while (running) {
			try {
                boolean isSending;
                // The send state is read under the same lock that startSending and onTimeout
                // hold, so the check sees a consistent sendThread.
                synchronized (this) {
                    isSending = isSending();
                }

                if (isSending) {
                    DiceLog.debug(TAG, sendingMessage);
                    // With a 700 ms timeout given to the constructor, a stalled send is polled
                    // about 17 times at 40 ms before onTimeout stops it.
                    sleep(POLL_INTERVAL_MS);
				} else {
                    synchronized (this) {
                        // Null on the first pass and after onTimeout has stopped the sender, so no
                        // outcome is logged for a timed-out packet.
                        if (sendThread != null) {
                            DiceLog.debug(TAG, prefix + " "
                                    + "completed sending the packet? " + sendThread.wasSent()
									+ ", is sending thread alive? " + sendThread.isAlive());

                            if (timeoutThread != null) {
                                timeoutThread.interrupt();
                                timeoutThread = null;
                            }

                            if (sendThread.wasSent()) {
                                DiceLog.debug(TAG, sentMessage);
							} else {
                                DiceLog.error(TAG, "Error in sending a packet to die " + die.getAddress());
							}
                            sendThread = null;
                        }
					}

                    // Blocks until a packet is queued; interrupt releases it with
                    // InterruptedException.
                    Packet packet = packetQueue.take();
					if (packet != null) {
                        DiceLog.debug(TAG, dequeuedMessage);
                        startSending(packet);
					}
				}
            } catch (InterruptedException e) {
                DiceLog.debugException(TAG, "Interrupted thread for die " + die.getAddress(), e);
				running = false;
				return;
			}
		}
	
	}

    @Override
    public synchronized void onTimeout() {
        DiceLog.debug(TAG, "onTimeout(), sending packet to die " + die.getAddress() + " has timed out");
        if (isSending()) {
            // The sender may finish its write just as the timer fires; then nothing is stopped and
            // the run loop clears it later.
            if (sendThread.wasSent()) {
                DiceLog.debug(TAG, "onTimeout(), timeouting, but the packet has been sent");
			} else {
                DiceLog.debug(TAG, "onTimeout(), there is an active sending thread, interrupting!");

                if (timeoutThread != null) {
                    timeoutThread.interrupt();
                    timeoutThread = null;
                }

                if (sendThread != null) {
                    sendThread.interrupt();
                    sendThread = null;
                }
            }
        } else {
            DiceLog.debug(TAG, "onTimeout(), there is no active sending thread.");
		}
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PacketSendThread) {
            PacketSendThread other = (PacketSendThread) o;
            // Two senders are equal when their dice share an address.
            if (this.die != null && other.die != null && this.die.getAddress().equals(other.die.getAddress())) {
                return true;
			}
        }
        return false;
    }
	
}
