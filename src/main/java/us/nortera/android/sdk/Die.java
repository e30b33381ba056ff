/*
 * Models one die as a wrapper around a BluetoothDevice. The device address is its identity:
 * equals, hashCode and toString all use it, which lets the hash sets in BluetoothManipulator drop
 * duplicates by address. After setSocket, the die also holds the socket's input and output
 * streams. Properties read from the die, such as face count, LED count and versions, stay null
 * until a setter fills them. valueDescriptions maps Integer keys to storage record descriptions
 * and is open to any caller.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * This class represents dice device reachable with the application.
 * Use it as an abstract layer for all Dice interaction operations in SDK.
 */
public class Die
{
    /**
     * The source of getAddress and therefore of equals and hashCode.
     */
    private BluetoothDevice device;


    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * A null value in these fields means the property has not been set yet, which a boxed type can
     * express and an int cannot.
     */
    private Integer faceCount = null;
    private Integer ledCount = null;
    private SoftwareVersion softwareVersion = null;
    private HardwareVersion hardwareVersion = null;

    private Integer animFps = null;
    private Integer status = null;
    private Long modelNumber = null;

    private String uid = null;

    /**
     * Fixed when the die is created. BluetoothManipulator passes the scan's RSSI, or
     * Short.MIN_VALUE for paired dice and for scans that gave none.
     */
    private short rssi;
    private boolean marked = false;

    /**
     * The reference is final, but the map's contents can be changed by anyone holding the die.
     */
    public final Map<Integer, PStorageRecordDescription> valueDescriptions = new HashMap<Integer, PStorageRecordDescription>();

    @Deprecated
    Die( BluetoothDevice device, short rssi ) {

        this.device = device;
        this.rssi = rssi;
    }

    /**
     * Returns Received Signal Strength Indicator - signal strength of
     * Android - dice link. Use it to recognise closest die.
     * @return signal strength between the link of interest
     */
    public short getRSSI()
    {
        return rssi;
    }


    @Deprecated
    public boolean isMarked() {
        return marked;
    }

    @Deprecated
    public void setMarked( boolean marked ) {
        this.marked = marked;
    }


    public String getAddress() {
        return device.getAddress();
    }

    @Deprecated
    public BluetoothDevice getDevice() {
        return device;
    }

    @Deprecated
    public void setSocket( BluetoothSocket socket ) {

        // A null socket leaves the socket and both stream fields unchanged.
        if ( socket == null )
            return;

        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        }
        catch ( IOException e ) {
            // TODO: handle -> unable to read input/output streams
            e.printStackTrace();
        }

        // Reached whether or not getting the streams threw, so the socket is stored in both cases.
        this.socket = socket;
    }


    @Deprecated
    public BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    public String toString() {
        return device.getAddress();
    }


    /**
     * Two Die objects are equal when their device addresses are equal, so a scanned die and a
     * paired die with the same address match.
     */
    @Override
    public boolean equals( Object otherObject ) {

        boolean isEqual = false;

        if ( otherObject instanceof Die && otherObject != null )
            isEqual = this.getAddress().equals( ((Die)otherObject).getAddress() );

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the address hash so it agrees with equals. A null address gives 0.
        return (this.getAddress() != null) ? this.getAddress().hashCode() : 0;
    }


    @Deprecated
    public void setDevice( BluetoothDevice device ) {
        // Replacing the device can change the address, and with it equals and hashCode. A die held
        // in a hash set at that moment may no longer be found there.
        this.device = device;
    }

    @Deprecated
    public InputStream getInputStream() {

        return inputStream;
    }

    @Deprecated
    public OutputStream getOutputStream() {
        return outputStream;
    }

    public Integer getFaceCount() {
        return faceCount;
    }


    @Deprecated
    public void setFaceCount(Integer faceCount) {
        this.faceCount = faceCount;
    }

    public Integer getAnimFps() {
        return animFps;
    }


    @Deprecated
    public void setAnimFps( Integer animFps ) {
        this.animFps = animFps;
    }

    public Integer getStatus() {
        return status;
    }


    @Deprecated
    public void setStatus( Integer status ) {
        this.status = status;
    }


    public String getUID() {
        return uid;
    }


    @Deprecated
    public void setUid( int[] uidParts ) {

        // Formats the first three ints as eight-digit lowercase hex joined by hyphens; {1, 0xABC,
        // -1} gives "00000001-00000abc-ffffffff". The array needs at least three elements, and any
        // after the third are ignored.
        uid = String.format( "%08x-%08x-%08x", uidParts[0], uidParts[1], uidParts[2] );
    }

    public Integer getLedCount() {
        return ledCount;
    }

    @Deprecated
    public void setLedCount( Integer ledCount ) {
        this.ledCount = ledCount;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    @Deprecated
    public void setSoftwareVersion( SoftwareVersion softwareVersion ) {
        this.softwareVersion = softwareVersion;
    }


    public HardwareVersion getHardwareVersion() {
        return hardwareVersion;
    }

    @Deprecated
    public void setHardwareVersion( HardwareVersion hardwareVersion ) {
        this.hardwareVersion = hardwareVersion;
    }

    public Long getModelNumber() {
        return modelNumber;
    }

    @Deprecated
    public void setModelNumber( Long modelNumber ) {
        this.modelNumber = modelNumber;
    }
}
