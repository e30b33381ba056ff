package pl.edu.pw.elka.wpam.yatzy.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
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
        byte[] buffer = new byte[1024];

        while (true) {
            try {
                inStream.read(buffer);
                ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buffer));
                Message message = (Message) in.readObject();
                if (this.readHandler != null) {
                    this.readHandler.obtainMessage(MESSAGE_READ, -1, -1, message).sendToTarget();
                } else {
                    Log.e("WPAM", "No read handler set");
                }
            } catch (IOException e) {
                break;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void write(byte[] bytes) {
        try {
            outStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void read() {
        this.start();
    }

    public void cancel() {
        try {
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
}
