/*
 * Base for a per-die sender thread that sends queued packets one at a time. Each packet goes out
 * on its own PacketSender thread while a TimeoutThread races it. enqueuePacket feeds the queue,
 * the subclass's run loop takes packets and calls startSending, and the timer calls the subclass's
 * onTimeout once the timeout has passed. The current send's fields are shared by these threads,
 * and the methods that change them hold this object's lock.
 */
package app.dralaza;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * Sends packets to a dice and properly handles timeouts on sending.
 */
abstract class AbstractPacketSender extends DieThread implements TimeoutListener {
    /**
     * Static and shared with subclasses; the constructor names the thread from it, as
     * AbstractPacketSender::<address>, whatever the subclass.
     */
    protected static String TAG = AbstractPacketSender.class.getSimpleName();
    protected static final long POLL_INTERVAL_MS = 40;

	protected Packet currentPacket;
	
	protected TimeoutThread timeoutThread;
	protected PacketSender sendThread;
	
	protected boolean running;

    /**
     * Timeout of this sender, given to its constructor.
     */
    private long timeoutMs = 700;

    /**
     * Unbounded, so add never blocks the caller, while the run loop's take blocks until a packet
     * arrives.
     */
    protected LinkedBlockingQueue<Packet> packetQueue = new LinkedBlockingQueue<Packet>();

    protected String sendingMessage;
    protected String sentMessage;
    protected String dequeuedMessage;

    protected String startMessage;
    protected String queueMessage;

    protected AbstractPacketSender(Die dice, long timeout) {
        super(dice, buildThreadName(TAG, dice));
        timeoutMs = timeout;

        this.dequeuedMessage = prefix + "Got a packet from the queue.";
        this.sendingMessage = prefix + "sending in progress... sleeping...";
        this.sentMessage = prefix + "Packet has been sent.";

        this.startMessage = prefix + " " + "startSendingPacket(..), starting sending packet to die "
                + dice.getAddress();
        this.queueMessage = prefix + " " + "addPacketToSend(..), adding a packet to send to die "
                + dice.getAddress();
    }

    public synchronized void enqueuePacket(Packet packet) {
        DiceLog.debug(TAG, queueMessage);
        packetQueue.add(packet);
    }
	

	protected boolean isSending() {
		// Copied to a local so the null check and isAlive see the same thread even if another
		// thread clears the field in between.
		PacketSender sendThread = this.sendThread;
		return sendThread != null && sendThread.isAlive();
	}
	
	@Override
	public synchronized void interrupt() {
		if (running) {
            DiceLog.debug(TAG, prefix + " " + "interrupt().");

			if (timeoutThread != null && !timeoutThread.isInterrupted()) {
				timeoutThread.interrupt();
				timeoutThread = null;
			}
			
			if (sendThread != null && !sendThread.isInterrupted()) {
				sendThread.interrupt();
				sendThread = null;
			}

			running = false;
			// Interrupts the sender thread, whichever thread calls this, releasing its blocking take.
			super.interrupt();
		}
	}
	
	/**
	 * Start sending a packet.
	 * 
	 * @param packet
	 *            The packet to start sending.
	 */
    protected synchronized void startSending(Packet packet) {
        DiceLog.debug(TAG, startMessage);

		currentPacket = packet;
		
		// Both start at once: either the run loop finds the sender dead first, or the timer fires
		// first and onTimeout deals with an unfinished send.
		timeoutThread = new TimeoutThread(timeoutMs, this);
		if (timeoutThread != null) {
			timeoutThread.start();
		}
		
		sendThread = new PacketSender(die, currentPacket);
		if (sendThread != null) {
			sendThread.start();
		}
	}
	
	@Override
	public abstract void onTimeout();
	
}
