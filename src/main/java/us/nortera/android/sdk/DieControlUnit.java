/*
 * Owns the worker threads for one die. A parser thread, started by the constructor, takes packets
 * from an internal queue and hands each to DiceController.handlePacket. startThreads later
 * launches the receive and send threads. Outgoing packets go through submitPacket and incoming
 * ones are queued with queuePacket. kill stops the connector set through setConnector and every
 * thread that is still active.
 */
package us.nortera.android.sdk;

import app.dralaza.BluetoothDieConnector;
import app.dralaza.PacketReceiveThread;
import app.dralaza.PacketSendThread;
import app.dralaza.Packet;

import java.util.concurrent.LinkedBlockingQueue;

class DieControlUnit {
	
	private static final String TAG = DieControlUnit.class.getSimpleName();
	
	private Die die;
	private BluetoothDieConnector connector;
	private PacketReceiveThread receiver;
	private PacketSendThread sender;
	private PacketParser packetParser;
	private LinkedBlockingQueue<Packet> packetQueue;

	/**
	 * Controls the parser loop. kill clears this flag before it interrupts, so the interrupted
	 * take() leaves the loop instead of waiting again.
	 */
	private boolean running = true;
	
	DieControlUnit(Die die) {
		this.die = die;
		packetQueue = new LinkedBlockingQueue<>();
		packetParser = new PacketParser();
		// The parser starts before startThreads, so packets queued early wait in packetQueue and
		// are handled in arrival order.
		packetParser.start();
	}
	
	void startThreads() {
		receiver = new PacketReceiveThread(die, DiceController.getPacketHandler());
		receiver.start();
		sender = new PacketSendThread(die, 1600L);
		sender.start();
	}
	
	void setConnector(BluetoothDieConnector connector) {
		this.connector = connector;
	}
	
	synchronized void submitPacket(Packet p) {
		// Until startThreads has run, or after kill has cleared sender, the packet is dropped
		// without any notice.
		if (sender != null) {
			sender.enqueuePacket(p);
		}
	}
	
	synchronized void queuePacket(Packet p) {
		packetQueue.add(p);
	}
	
	private boolean isActive(Thread t) {
		// Accepts null. A thread that is already interrupted or finished counts as inactive, and
		// kill leaves it alone.
		return t != null && !t.isInterrupted() && t.isAlive();
	}
	
	synchronized void kill() {
		DiceLog.debug(TAG, "kill(), killing control unit of die " + die.getAddress());
		running = false;
		// Each reference is cleared only when its thread was active, so a thread that has already
		// stopped stays referenced.
		if (isActive(connector)) {
			connector.interrupt();
			connector = null;
		}
		
		if (isActive(receiver)) {
			receiver.interrupt();
			receiver = null;
		}
		
		if (isActive(sender)) {
			sender.interrupt();
			sender = null;
		}
		
		if (isActive(packetParser)) {
			packetParser.interrupt();
			packetParser = null;
		}
	}
	
	/** Takes queued packets and hands them to the controller until the unit is killed. */
	class PacketParser extends Thread {
		@Override
		public void run() {
			while (running) {
				try {
					// Blocks until a packet arrives. An interrupt during the wait lands in the
					// catch below, and the loop ends only once running is false.
					Packet packet = packetQueue.take();
					DiceLog.debug(TAG, "parsePackets(), got packet. Die: " + die.getAddress());
					DiceController.handlePacket(die, packet);
				} catch (InterruptedException e) {
					DiceLog.warn(TAG, "parsePackets() - Interrupted");
				}
			}
		}
	}
}
