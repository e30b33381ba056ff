/*
 * Runs Bluetooth discovery for dice and reports it to registered listeners. All state is static:
 * initiate must run first to store the application context, which startScan later uses to register
 * three broadcast receivers before it starts discovery. Those receivers turn system broadcasts
 * into listener callbacks. A found device becomes a Die only if its name starts with "Dice+" (any
 * case) and its address has not yet been seen in the current scan. Finishing unregisters the
 * receivers and reports a failed scan when no die was seen. loadBondedDice separately builds Die
 * objects from already paired devices.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * This class provides access to Bluetooth connectivity within the framework.
 * It provides dice scanning capability.
 * @see us.nortera.android.sdk.Die
 */
public class BluetoothManipulator
{
    private static final String logTag = BluetoothManipulator.class.getSimpleName();

    /**
     * Stays null until initiate runs; startScan throws IllegalStateException while it is null.
     */
    private static Context appContext = null;

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why cancelScan and
     * startScan check for null before using it.
     */
    private static final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The set is never changed in place. Writers build a modified copy under listenersLock and
     * swap it in, so the notify loops iterate a fixed snapshot, and a listener may register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    private static HashSet<DiceScanningListener> scanningListeners = new HashSet<>();
    /**
     * Holds the addresses of dice already announced in the current scan. startScan clears it,
     * createDieIfNew fills it, and discoveryFinishedReceiver treats an empty set as a failed scan.
     */
    private static final Set<String> seenAddresses = new HashSet<>();
    /**
     * loadBondedDice clears and refills this set and returns it directly, so a set a caller got
     * earlier changes on the next call.
     */
    private static final Set<Die> bondedDice = new HashSet<>();
    private static final Set<String> bondedAddresses = new HashSet<>();
    @Deprecated
    public static final UUID serialPortUuid = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );

    /**
     * Taken only by register and unregister; the notify methods read scanningListeners without it.
     */
    private static Object listenersLock = new Object();

    private BluetoothManipulator() { }


    /**
     * Must be called before startScan. The same context registers the disconnect receiver here,
     * and startScan later uses it to register the scan receivers.
     */
    public static void initiate( Context context ) {
        appContext = context;

        // receiver for disconnected devices
        context.registerReceiver( aclDisconnectedReceiver, aclDisconnectedFilter );
    }


    public static void registerDiceScanningListener( DiceScanningListener diceScanningListener ) {

        synchronized ( listenersLock ) {
            // Duplicates are found through the listener's equals and hashCode; adding one again
            // changes nothing.
            if ( !scanningListeners.contains( diceScanningListener ) ) {
                HashSet<DiceScanningListener> newListeners = (HashSet<DiceScanningListener>) scanningListeners.clone();
                newListeners.add( diceScanningListener );
                scanningListeners = newListeners;
            }
        }
    }


    public static void unregisterDiceScanningListener( DiceScanningListener diceScanningListener ) {

        synchronized ( listenersLock ) {
            // Removing a listener that is not registered still swaps in an identical copy.
            HashSet<DiceScanningListener> newListeners = (HashSet<DiceScanningListener>) scanningListeners.clone();
            newListeners.remove( diceScanningListener );
            scanningListeners = newListeners;
        }
    }


    /**
     * Each notify method runs the callbacks on the calling thread. From the receivers this is the
     * thread Android delivers broadcasts on.
     */
    private static void notifyScanStarted() {

        for ( DiceScanningListener diceScanningListener : scanningListeners )
            diceScanningListener.onScanStarted();
    }


    private static void notifyScanFinished() {

        for ( DiceScanningListener diceScanningListener : scanningListeners )
            diceScanningListener.onScanFinished();
    }


    private static void notifyScanFailed() {

        for ( DiceScanningListener diceScanningListener : scanningListeners )
            diceScanningListener.onScanFailed();
    }


    private static void notifyNewDie( Die die ) {
        for ( DiceScanningListener diceScanningListener : scanningListeners )
            diceScanningListener.onNewDie( die );
    }


    // DICE SCANNING
    public static void cancelScan() {

        // With no adapter it returns without telling listeners anything.
        if (bluetoothAdapter == null)
        {
            DiceLog.debug(logTag, "Bluetooth adapter is null :( quiting...");
            return;
        }

        DiceLog.debug( logTag, "cancelScan() - cancelling dice scan" );

        Log.d( "RESP", "pre cancelDiscovery" );
        try {
            // A RuntimeException is logged and rethrown, so listeners then get no onScanFinished
            // from this method.
            bluetoothAdapter.cancelDiscovery();
        }
        catch ( RuntimeException e ) {
            Log.d( "RESP", "exc cancelDiscovery" );
            throw e;
        }
        Log.d( "RESP", "post cancelDiscovery" );
        // Listeners are told directly here. If the finished broadcast later reaches
        // discoveryFinishedReceiver while no discovery runs, it reports finish again.
        notifyScanFinished();
        Log.d( "RESP", "post scan finished" );
    }


    public static boolean startScan()
            throws IllegalStateException
    {

        if (appContext == null)
            throw new IllegalStateException( "Object not properly initialised. Context is null." );

        DiceLog.debug( logTag, "startScan() - initiating scan" );

        if (bluetoothAdapter == null)
        {
            DiceLog.debug(logTag, "Bluetooth adapter is null :( quiting...");
            return false;
        }

        // A disabled adapter gives false with no listener callback, and no receivers are
        // registered.
        if (!bluetoothAdapter.isEnabled()) {
            DiceLog.debug(logTag, "Bluetooth adapter is not connected :( quiting...");
            return false;
        }

        // Stops any running discovery before the seen set is cleared, so results from that
        // discovery are not counted as part of the new scan.
        bluetoothAdapter.cancelDiscovery();
        // Clearing lets dice found in an earlier scan be announced again in this one.
        seenAddresses.clear();

        DiceLog.debug(logTag, "registering receivers");
        // The receivers are registered before startDiscovery, so the started broadcast cannot
        // arrive before its receiver exists.
        appContext.registerReceiver( discoveryStartedReceiver, discoveryStartedFilter );
        appContext.registerReceiver( deviceFoundReceiver, deviceFoundFilter );
        appContext.registerReceiver( discoveryFinishedReceiver, discoveryFinishedFilter );

        // True only means the adapter accepted the request. Started, found and finished events
        // arrive later through the receivers.
        boolean result = bluetoothAdapter.startDiscovery();
        DiceLog.debug( logTag, "startScan(), device scan started? " + result );
        return result;
    }



    private static final IntentFilter aclDisconnectedFilter = new IntentFilter( BluetoothDevice.ACTION_ACL_DISCONNECTED );
    /* This is used for detecting lost connection on the fly */
    private static final BroadcastReceiver aclDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {

            // Only logs the address; no listener is told and no Die is changed.
            if ( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals( intent.getAction() ) ) {
                BluetoothDevice disconnectedDevice = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
                DiceLog.info( logTag, "DEVICE DISCONNECTED: " + disconnectedDevice.getAddress() );
            }
        }
    };


    private static final IntentFilter discoveryStartedFilter = new IntentFilter( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
    private static final BroadcastReceiver discoveryStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {

            if ( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( intent.getAction() ) ) {
                // Discovery has started

                DiceLog.verbose( logTag, "discoveryStartedReceiver, devices discovery has started." );
                // onScanStarted fires when the system reports that discovery began, not when
                // startScan returns.
                notifyScanStarted();
            }
        }
    };


    private static final IntentFilter deviceFoundFilter = new IntentFilter( BluetoothDevice.ACTION_FOUND );
    private static final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive( Context context, Intent intent ) {

            if ( BluetoothDevice.ACTION_FOUND.equals( intent.getAction() ) ) {

                BluetoothDevice foundDevice = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
                // If the broadcast has no RSSI extra, Short.MIN_VALUE is used, the same value that
                // loadBondedDice gives paired dice.
                short signalStrength = intent.getShortExtra( BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE );
                // processDevice returns null for a device without a dice name or for an address
                // already seen, so each die is announced at most once per scan.
                Die die = processDevice( foundDevice, true, signalStrength );

                if ( die != null )
                    notifyNewDie( die );
            }
        }
    };


    private static final IntentFilter discoveryFinishedFilter = new IntentFilter( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
    private static final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            DiceLog.info(logTag, "Bluetooth discovery finished.");
            // A discovery cancelled by startScan ends after the next one has begun, whose
            // receivers stay.
            if ( bluetoothAdapter.isDiscovering() )
                return;
            // Each unregister has its own try, so an IllegalArgumentException for a receiver that
            // is not registered does not stop the other two from being removed.
            try {
                context.unregisterReceiver( discoveryStartedReceiver );
            }
            catch ( IllegalArgumentException e ) {
                DiceLog.debug( logTag, "Unregister discovery started reciever", e );
            }
            try {
                context.unregisterReceiver( deviceFoundReceiver );
            }
            catch ( IllegalArgumentException e ) {
                DiceLog.debug(logTag, "Unregister new device reciever", e);
            }
            try {
                context.unregisterReceiver( discoveryFinishedReceiver );
            }
            catch ( IllegalArgumentException e ) {
                DiceLog.debug(logTag, "Unregister bluetooth discovery finished recieved", e);
            }

            notifyScanFinished();
            // A scan that found no die has failed.
            if ( seenAddresses.isEmpty() )
                notifyScanFailed();
        }
    };




    /**
     * Rebuilds bondedDice from the adapter's paired devices, keeping only those with a dice name
     * and one Die per address. Each Die gets an RSSI of Short.MIN_VALUE because no signal was
     * measured.
     */
    static Set<Die> loadBondedDice() {

        bondedAddresses.clear();
        bondedDice.clear();

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
        for ( BluetoothDevice device : bondedDevices ) {
            if ( !isDiceDevice( device ) )
                continue;

            // The address set gives a second check against duplicates. Die equality also goes by
            // address, so the Die set alone would reject the same address.
            if ( !bondedAddresses.contains( device.getAddress() ) ) {
                bondedAddresses.add( device.getAddress() );
                Die die = new Die( device, Short.MIN_VALUE );
                bondedDice.add( die );
            }
        }

        return bondedDice;
    }

    /**
     * The test is by name only; see hasDiceName.
     */
    private static boolean isDiceDevice( BluetoothDevice device ) {

        return hasDiceName( device );
    }


    private static Die processDevice( BluetoothDevice device, boolean scanned, short signalStrength ) {

        Die die = null;

        DiceLog.debug( logTag, "processBTDevice(..), looking at " + device.getAddress() );

        boolean hasAppropriateName = hasDiceName( device );

        if ( hasAppropriateName ) {
            DiceLog.debug( logTag, "processBTDevice(..), device with good name: " + device.getName() );
            die = createDieIfNew( device, signalStrength );
        }
        else if ( !hasAppropriateName ) {
            DiceLog.verbose( logTag, "Found uninterresting device: " + device.getName() );
        }

        return die;
    }


    /**
     * A device whose name is not known yet returns null from getName and is rejected. Uppercasing
     * both sides makes the match ignore case: "dice+ 7" becomes "DICE+ 7" and matches, while
     * "MyDice+" does not, because the prefix must come first.
     */
    private static boolean hasDiceName( BluetoothDevice device ) {

        String name = device.getName();
        return ( name != null && (name.toUpperCase().startsWith( ("Dice+".toUpperCase()) )) );
    }

    


    /**
     * Records the address on first sighting and returns a new Die carrying that sighting's RSSI. A
     * second sighting of the same address in the same scan returns null, so the die is not
     * reported twice.
     */
    private static Die createDieIfNew( BluetoothDevice device, short rssi ) {

        Die die = null;

        if ( !seenAddresses.contains( device.getAddress() ) ) {
            DiceLog.info( logTag, "dieDeviceFound(..), Found a new dice! MAC: " + device.getAddress() );
            seenAddresses.add( device.getAddress() );
            die = new Die( device, rssi );
        }
        else {
            DiceLog.info( logTag, "dieDeviceFound(..), die " + device.getAddress() + " already seen" );
        }

        return die;
    }

    /**
     * Package-level access to the context stored by initiate; it is null before initiate runs.
     */
    static Context getAppContext()
    {
        return appContext;
    }
}
