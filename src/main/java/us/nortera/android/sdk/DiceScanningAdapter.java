package us.nortera.android.sdk;

/**
 * This class is a stub for implementing {@link DiceScanningListener}.
 * You can subclass it in order to reduce the number of callbacks you have to define.
 */
public class DiceScanningAdapter implements DiceScanningListener
{
    /**
     * All four callbacks are empty, so events not overridden are ignored.
     */
    @Override public void onScanStarted(){}
    @Override public void onNewDie( Die newDie ){}
    @Override public void onScanFinished(){}
    @Override public void onScanFailed(){}
}
