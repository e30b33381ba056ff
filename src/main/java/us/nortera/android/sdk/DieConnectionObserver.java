/*
 * Callback pair through which DieConnectionNotifier reports a die connecting and disconnecting.
 */
package us.nortera.android.sdk;

public interface DieConnectionObserver {

	void onConnected(Die die);
	void onDisconnected(Die die);
	
}
