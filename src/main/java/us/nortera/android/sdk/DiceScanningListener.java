package us.nortera.android.sdk;

/**
 * This interface logs detected dice and allows you to handle events related
 * to lifecycle of a scan. You can register DiceScanningListener instance in
 * {@link us.nortera.android.sdk.BluetoothManipulator} to handle events of Bluetooth scanning.
 */
public interface DiceScanningListener {

    void onScanStarted();
    void onNewDie( Die newDie );
    void onScanFinished();
    /**
     * Follows onScanFinished when the finished scan saw no die.
     */
    void onScanFailed();
}
