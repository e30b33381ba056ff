/*
 * Owns one connected Bluetooth socket. run() reads Message objects from its input in a loop and
 * posts each one to a Handler as MESSAGE_READ, while write() sends bytes that are already
 * serialized. read() starts the thread, so it may be called only once. The loop ends when the
 * stream fails, for example after cancel() closes the socket. The remote address is taken at
 * construction and is the key ConnectionsWrapper stores the connection under.
 */
package pl.edu.pw.elka.wpam.yatzy.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

import pl.edu.pw.elka.wpam.yatzy.game.client.Message;

public class ConnectionThread extends Thread {

    public static final int MESSAGE_READ = 9972;

    private final BluetoothSocket socket;
    private final InputStream inStream;
    private final OutputStream outStream;

    private Handler readHandler;
    private String remoteMacAddr;

    public ConnectionThread(BluetoothSocket socket) {
        this.socket = socket;
        this.remoteMacAddr = socket.getRemoteDevice().getAddress();
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        inStream = tmpIn;
        outStream = tmpOut;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Each message is its own serialized stream, read whole from the socket however
                // the bytes arrive.
                ObjectInput in = new MessageInputStream(inStream);
                // The sender writes each message with a fresh ObjectOutputStream, so each starts
                // with its own stream header; a new input stream per message reads that header
                // first.
                Message message = (Message) in.readObject();
                // A message that arrives while no handler is set is logged and dropped.
                if (this.readHandler != null) {
                    // The two int arguments are unused; the handler runs the message on its own
                    // looper thread.
                    this.readHandler.obtainMessage(MESSAGE_READ, -1, -1, message).sendToTarget();
                } else {
                    Log.e("WPAM", "No read handler set");
                }
            } catch (IOException e) {
                // InvalidClassException is an IOException, so a refused class also ends the read
                // loop and the thread.
                break;
            } catch (ClassNotFoundException e) {
                // An unknown class only skips that message, and the loop goes on.
                e.printStackTrace();
            }
        }
    }

    public void write(byte[] bytes) throws IOException {
        outStream.write(bytes);
    }

    public void read() {
        this.start();
    }

    public void cancel() {
        try {
            // Closing the socket makes the blocked readObject throw, which ends run().
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setReadHandler(Handler readHandler) {
        this.readHandler = readHandler;
    }

    public String getRemoteMacAddr() {
        return remoteMacAddr;
    }

    /**
     * Reads only the game's messages: any other class in the stream is refused.
     */
    private static class MessageInputStream extends ObjectInputStream {
        MessageInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            // The enum's class descriptor names java.lang.Enum as its superclass, so that name
            // must pass as well.
            if (!name.equals(Message.class.getName()) && !name.equals(Message.Code.class.getName())
                    && !name.equals(Enum.class.getName())) {
                throw new InvalidClassException(name, "not a game message");
            }
            return super.resolveClass(desc);
        }
    }
}
