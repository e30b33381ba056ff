/*
 * Holds the single shared registry of open connections, keyed by remote address. It sends game
 * messages to one peer or to all of them and routes incoming ones to a Handler. Each send
 * serializes the Message into a fresh byte array with its own ObjectOutputStream and writes it
 * whole, which matches the per-message stream that ConnectionThread reads. The send methods are
 * synchronized on the instance, while add, remove, clear and setReadHandler are not.
 */
package pl.edu.pw.elka.wpam.yatzy.bluetooth;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import pl.edu.pw.elka.wpam.yatzy.game.client.Message;

public class ConnectionsWrapper {
    private static ConnectionsWrapper instance = null;

    protected Map<String, ConnectionThread> connections = new HashMap<>();

    private ConnectionsWrapper() {}

    public static synchronized ConnectionsWrapper getInstance() {
        if (instance == null) {
            instance = new ConnectionsWrapper();
        }
        return instance;
    }

    public synchronized boolean sendToAll(Message message) {
        boolean success = true;
        for (Map.Entry<String, ConnectionThread> thread : connections.entrySet()) {
            // &= keeps going after a failure so every peer is tried; the result is true only if
            // all sends succeed, and true for an empty map.
            success &= sendToMac(thread.getKey(), message);
        }
        return success;
    }

    public synchronized boolean sendToAll(Message.Code code, String content) {
        return sendToAll(new Message(code, content));
    }

    public synchronized boolean sendToMac(String addr, Message.Code code, String content) {
        return sendToMac(addr, new Message(code, content));
    }

    public synchronized boolean sendToMac(String addr, Message message) {
        Log.i("WPAM", "Sending message to=" + addr + ", msg=" + message);
        ConnectionThread thread = connections.get(addr);
        if (thread == null) {
            // An unknown address throws rather than returning false.
            throw new RuntimeException("No connection with given MAC address");
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(message);
            // Serializing into a buffer first sends the whole message in one write.
            thread.write(bos.toByteArray());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void addConnection(ConnectionThread connection) {
        // A connection with the same address replaces the entry in the map.
        connections.put(connection.getRemoteMacAddr(), connection);
    }

    public void clearConnections() {
        for (ConnectionThread conn : connections.values()) {
            conn.cancel();
        }
        connections.clear();
    }

    /**
     * Only connections present now get the handler; one added later must be given it separately.
     */
    public void setReadHandler(Handler readHandler) {
        for (ConnectionThread thread : connections.values()) {
            thread.setReadHandler(readHandler);
        }
    }

    public void removeConnection(String addr) {
        if (connections.containsKey(addr)) {
            Log.i("WPAM", "Connection with MAC = " + addr + " closed");
            // remove returns the thread, and cancelling it closes its socket, which ends its read
            // loop.
            connections.remove(addr).cancel();
        } else {
            Log.w("WPAM", "No connection with MAC = " + addr);
        }
    }
}
