/*
 * Holds a static registry of connection observers and tells each observer, in registration order
 * and on the calling thread, when a die connects or disconnects.
 */
package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

public class DieConnectionNotifier {

	private static LinkedBlockingQueue<DieConnectionObserver> observers = new LinkedBlockingQueue<DieConnectionObserver>();
	
	/**
	 * The constructor is private so the class is used only through its static methods.
	 */
	private DieConnectionNotifier() {
		
	}
	
	public static void addObserver(DieConnectionObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}
	
	public static void removeObserver(DieConnectionObserver observer) {
		observers.remove(observer);
	}
	
	@Deprecated
	static void notifyConnected(Die die) {
		for (DieConnectionObserver observer : observers) {
			observer.onConnected(die);
		}
	}
	
	@Deprecated
	public static void notifyDisconnected(Die die) {
		for (DieConnectionObserver observer : observers) {
			observer.onDisconnected(die);
		}
	}
	
}
