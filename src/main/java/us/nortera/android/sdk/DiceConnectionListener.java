/*
 * Callbacks reporting a die connection's failure, establishment or loss.
 */
package us.nortera.android.sdk;

public interface DiceConnectionListener {

    void onConnectionFailed( Die die, Exception exception );
    void onConnectionEstablished( Die die );
    void onConnectionLost( Die die );

}
