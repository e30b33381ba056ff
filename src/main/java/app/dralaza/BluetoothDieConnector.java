package app.dralaza;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * Creates bluetooth sockets connected to a die and stores them on corresponding die object.
 *
 * <h1>Principles of operation</h1>
 *
 * Connects, or tries to connect to a die and sets the newly created socket on the die once done.
 * Once connected, will be cleaned up and die connected listener is notified of the success or
 * failure to connect. Connection is done asynchronously so this class needs to be started with
 * {@link #start()} method. To abort or interrupt the connection attempt {@link #cancel()} can be
 * used.
 *
 */
public class BluetoothDieConnector extends DieThread implements TimeoutListener {
    private static final String TAG = BluetoothDieConnector.class
        .getSimpleName();

    private static final String PAIRING_CANCEL_ACTION = "android.bluetooth.device.action.PAIRING_CANCEL";

    private static final IntentFilter pairingCancelFilter = new IntentFilter(
        PAIRING_CANCEL_ACTION);

    /**
     * Socket that is used to connect to the die.
     */
    private BluetoothSocket socket = null;

    /**
     * Flag that is set if this thread has successfully connected to the die it is assigned to.
     */
    private volatile boolean connected = false;

    /**
     * Flag specifying whether this connector should stop attempting new methods of connecting upon
     * failure.
     */
    private volatile boolean shouldRetry;

    /**
     * Flag specifying whether we have timed out
     */
    private volatile boolean timedOut = false;

    /**
     * Flag to indicate that the connection is still attempting to connect
     */
    private volatile boolean connecting = false,
            /**
             * Flag to indicate a notification has been sent, to avoid repeats
             */
    notified;

    /**
     * Reference to context so we can unregister broadcast listeners.
     */
    private Context context;

    /**
     * Listener that receives notifications about success or failure to connect to the die.
     */
    private ConnectionCallback listener;

    /**
     * Thread that is ticking and will notify this thread about timeout to connect to the die.
     */
    private TimeoutThread timer;
    private Exception lastError;
    /**
     * Socket creation methods that createSocketForMethod switches on; any other value yields no
     * socket.
     */
    private final short METHOD_INSECURE = 1;
    private final short METHOD_PRIMARY = 2;
    private final short METHOD_ALTERNATIVE = 666;

    private boolean insecureSupported;

    /**
     * Cancels the connection attempt when pairing with this die is cancelled.
     */
    private final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DiceLog.info(TAG, "Receiver got action: " + intent.getAction());

            if (PAIRING_CANCEL_ACTION.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Only cancels when this connector is still trying and the cancelled pairing is
                // for this die's address.
                if (!connected && connecting && die.getAddress().equals(device.getAddress())) {

                    DiceLog.info(TAG, "Cancelling connection to: " + device.getAddress());
                    cancel();

                }
            }
        }
    };

    public BluetoothDieConnector(Die die, ConnectionCallback listener, Context context) {
        super(die, buildThreadName(TAG, die));
        this.listener = listener;
        this.context = context;
        // Registered here and unregistered in cleanup, which run always reaches, so every started
        // connector releases the receiver.
        this.context.registerReceiver(pairingReceiver, pairingCancelFilter);

        // Checked once up front; when insecure sockets exist every attempt uses them, otherwise
        // the primary method first and then the reflective one.
        insecureSupported = hasInsecureSocketMethod();
        notified = false;
        shouldRetry = true;
        lastError = null;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        try {
            // Up to three attempts; each later one runs only if the previous failed, nothing
            // cancelled it and the timer has not fired.
            connecting = true;
            if (insecureSupported) {
                connectToDie(METHOD_INSECURE);
            } else {
                connectToDie(METHOD_PRIMARY);
            }
        } catch (InterruptedException e) {
            DiceLog.debug(TAG, "InterruptedException at run/connectToDie, die: "
                + die.getAddress(), e);

            closeSocket();

            // An interrupt during the first attempt stops all further attempts.
            shouldRetry = false;
        }

        if (!connected && shouldRetry && !timedOut) {
            // Cleared so the failure report reflects the latest attempt only.
            lastError = null;
            DiceLog.debug(TAG, "run(), failed to connect once. Trying again...");

            try {
                if (insecureSupported) {
                    connectToDie(METHOD_INSECURE);
                } else {
                    connectToDie(METHOD_ALTERNATIVE);
                }
            } catch (InterruptedException e) {
                DiceLog.debug(TAG,
                    "InterruptedException at run/connectToDie, second attempt, die: "
                            + die.getAddress(), e);

                closeSocket();
            }
        }

        if (!connected && shouldRetry && !timedOut) {
            lastError = null;
            try {
                DiceLog.debug(TAG,
                    "run(), failed to connect second time. Trying a third method");

                if (insecureSupported) {
                    connectToDie(METHOD_INSECURE);
                } else {
                    connectToDie(METHOD_ALTERNATIVE);
                }
            } catch (InterruptedException e) {
                DiceLog.debug(TAG,
                    "InterruptedException at run/connectToDie, third attempt, die: "
                            + die.getAddress(), e);

                closeSocket();
            }
        }

        // Cleanup posts the single success or failure notification, even when all attempts failed.
        cleanup();
        connecting = false;
    }

    /**
     * Clean up all use of this object
     */
    private void cleanup() {
        /* unregister the pairing cancel listener */
        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            DiceLog.debug(TAG, "Unregister pairing canceled reciever", e);
        }

        DiceLog.debug(TAG, "run/connectToDie (" + die.getAddress()
                + "), will kill timer.");
        cancelTimer();

        DiceLog.debug(TAG, "run/connectToDie (" + die.getAddress()
            + "), will post notification.");
        postNotification();
    }

    /**
     * Notifies the listener of connection success or failure.
     * <p/>
     * Only the first caller will post a notification, this is enforced through locks.
     */
    private synchronized void postNotification() {
        // Both run's cleanup and cancel can reach here from different threads; the synchronized
        // flag check lets only the first one notify.
        if (notified) return;

        notified = true;

        DiceLog.debug(TAG, "postNotification, connected? " + connected
                + ", timedOut? " + timedOut);

        // A connection that succeeded after timeout is still reported as a failure.
        if (connected && !timedOut) {
            DiceLog.info(TAG,
                "postNotification, Connected to die: " + die.getAddress());

            listener.onSuccess(die);
        } else {
            DiceLog.info(TAG,
                "postNotification, Failt to connect to die: " + die.getAddress());

            listener.onFailure(die, lastError);
        }

    }

    /**
     * Assigns the timeout thread used for die connection. This thread will be notified if connector
     * connection times out.
     *
     * @param timer Timer thread to keep track of the current timeout window.
     */
    public void setTimer(TimeoutThread timer) {
        this.timer = timer;
    }

    private BluetoothSocket createSocket(Die die) {
        try {
            try {
                socket = die
                      .getDevice()
                      .createRfcommSocketToServiceRecord(BluetoothManipulator.serialPortUuid);
            } catch (IOException ioExcp) {
                DiceLog.debug(TAG, "Failed to create socket", ioExcp);
            }
	        // The die gets the socket even when creation failed, leaving it null or the previous
	        // socket.
	        die.setSocket(socket);
        } catch (SecurityException sExcp) {
            DiceLog.debug(TAG, "Failed to create socket", sExcp);
        }

	    return socket;
    }

    /**
     * Tries to create a Bluetooth Socket by reflection.
     */
	private BluetoothSocket createReflectiveSocket(Die die, int port) {
		try {
            // Uses the hidden createRfcommSocket(int) by reflection, on a fixed channel given by
            // the caller.
            socket = (BluetoothSocket) die.getDevice().getClass()
					.getMethod("createRfcommSocket", new Class[] { int.class })
					.invoke(die.getDevice(), port);

            die.setSocket(socket);
		} catch (SecurityException sExcp) {
			DiceLog.debug(TAG, "Failed to create socket", sExcp);
		} catch (NoSuchMethodException nsmExcp) {
			DiceLog.debug(TAG, "Failed to create socket", nsmExcp);
		} catch (IllegalArgumentException iaExcp) {
			DiceLog.debug(TAG, "Failed to create socket", iaExcp);
		} catch (IllegalAccessException ieExcep) {
			DiceLog.debug(TAG, "Failed to create socket", ieExcep);
		} catch (InvocationTargetException itExcp) {
			DiceLog.debug(TAG, "Failed to create socket", itExcp);
		}

		return socket;
	}

    /**
     * Checks whether the device offers a method to create insecure RFCOMM sockets.
     */
	private boolean hasInsecureSocketMethod() {

        Method method = null;

        try
        {
			// Only looks the method up; the lookup result decides which connection methods run
			// will use.
			method = die.getDevice().getClass()
				.getMethod("createInsecureRfcommSocketToServiceRecord",
						new Class[] { UUID.class });

        } catch (SecurityException e) {
            DiceLog.warn(TAG, "Failed to create insecure socket: SecurityException");
            method = null;
        } catch (NoSuchMethodException e) {
            method = null;
            DiceLog.warn(TAG, "Failed to create insecure socket: NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            method = null;
            DiceLog.warn(TAG, "Failed to create insecure socket: IllegalArgumentException");
        }

		return method != null;

	}

    private BluetoothSocket createInsecureSocket(Die die, int port) {

		try {
			socket = (BluetoothSocket) die.getDevice().getClass()
				.getMethod("createInsecureRfcommSocketToServiceRecord",
						new Class[] { UUID.class })
					.invoke(die.getDevice(), 
						BluetoothManipulator.serialPortUuid);


			die.setSocket(socket);
		} catch (SecurityException sExcp) {
			DiceLog.debug(TAG, "Failed to create socket", sExcp);
		} catch (NoSuchMethodException nsmExcp) {
			DiceLog.debug(TAG, "Failed to create socket", nsmExcp);
		} catch (IllegalArgumentException iaExcp) {
			DiceLog.debug(TAG, "Failed to create socket", iaExcp);
		} catch (IllegalAccessException ieExcep) {
			DiceLog.debug(TAG, "Failed to create socket", ieExcep);
		} catch (InvocationTargetException itExcp) {
			DiceLog.debug(TAG, "Failed to create socket", itExcp);
		}
        return socket;
    }


	private void recreateDevice() {
		DiceLog.debug(TAG, "recreateDevice() - called");
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(die.getAddress());
		die.setDevice(device);
	}
	 
    /**
     * Attempts to connect to a die via an RfComm socket: creates the socket with the given method,
     * sets it on the die and connects to it. On failure the socket is closed and the error is kept
     * for the failure notification.
     *
     * @param method Socket creation method to use.
     * @return whether the die is connected.
     */
	private boolean connectToDie(short method) throws InterruptedException {
		DiceLog.debug(TAG, "connectToDie() - called");

		try {

			// Discovery is cancelled before connecting because an ongoing scan can make RFCOMM
			// connects slow or fail.
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

			// A fresh device object is fetched from the adapter by address before every attempt.
			recreateDevice();

			socket = createSocketForMethod(method);

			die.setSocket(socket);

			// Creation failures are only logged, so a null socket here means creation failed and
			// no connect is attempted.
			if (die.getSocket() == null) {
				DiceLog.warn(TAG, "There is no socket to connect to");
				this.connected = false;
				return false;
			}

			DiceLog.debug(TAG, "connectToDie(Die), die :: " + die.getAddress()
			            + " :: created socket.");

			// Blocks until connected or an exception is thrown; cancel and timeout end it by
			// closing the socket from another thread.
			socket.connect();

			DiceLog.debug(TAG, "connectToDie(Die), die :: " + die.getAddress()
			            + " :: connected.");

			// we are connected
			connected = true;
			lastError = null;
        } catch (Exception e) {
			DiceLog.debug(TAG, "connectToDie(Die), fail at connect.", e);
	        
			// Streams are closed before the socket, each separately so one failing does not stop
			// the rest.
			if (socket != null) {
				try {
					try {
						socket.getInputStream().close();
					} catch (Exception e1) {
						DiceLog.debug(TAG, "failed to close input stream.");
					}
					try {
						socket.getOutputStream().close();
					} catch (Exception e1) {
						DiceLog.debug(TAG, "failed to close input stream.");
					}
	                
					socket.close();
					socket = null;
					die.setSocket(null);

					DiceLog.debug(TAG, "Socket closed and set to null.");
					
				} catch (IOException eCl) {
					DiceLog.debug(TAG, "failed to close socket", e);
				}
			}
			// Kept to be reported to the listener if no later attempt succeeds.
			lastError = e;
		}

		return connected;
	}

    private BluetoothSocket createSocketForMethod(short method) {
        BluetoothSocket socket = null;
        switch(method) {
            case METHOD_INSECURE:
                DiceLog.warn(TAG, "Creating socket for insecure connection");
                socket = createInsecureSocket(die, 1);

                break;
            case METHOD_PRIMARY:
                DiceLog.warn(TAG, "Creating socket using primary method");
                socket = createSocket(die);
                break;
            case METHOD_ALTERNATIVE:
                DiceLog.warn(TAG, "Creating socket using alternative method");
                socket = createReflectiveSocket(die, 1);
                break;
            default:
                break;
        }

        return socket;
    }

    /**
     * Cancels the timer allowed to connect to a die.
     */
    private void cancelTimer() {
        // Clears the timer reference so it is interrupted at most once.
        if (timer != null && !timer.isInterrupted()) {
            DiceLog.debug(TAG, "Interrupting SimpleTimer.");

            timer.interrupt();
            timer = null;
        }
    }

    /**
     * Called when the connection attempt has timed out.
     */
    @Override
    public void onTimeout() {
        DiceLog.debug(TAG, "onTimeout, connected? " + connected
                + ", isInterrupted? " + isInterrupted());
        // Set before cancel so postNotification reports failure even if the socket connected
        // meanwhile.
        timedOut = true;
        cancel();
    }

    /**
     * Cancels a pending connection attempt. Stops the timer, closes the socket, ending a connect
     * in progress, if no connection is established and notifies the listener if it has not been notified yet.
     */
    public void cancel() {
        /* prevent any other attemps while canceled */
        shouldRetry = false;
        cancelTimer();

        // Closing the socket also ends a connect that is still blocking.
        if (!connected && socket != null) {
            closeSocket();
        }

        if (!notified) {
            postNotification();
        }
        connecting = false;
    }

    /**
     * Releases a socket when with or without having connected. Socket is registered to not be used
     * anymore (null) and is closed if exists.
     */
    private synchronized void closeSocket() {
        // Synchronized and null-checked, so calls from the run thread and a cancel only close the
        // socket once.
        if (socket == null) {
	        DiceLog.debug(TAG, "Socket is null.");
	        return;
        }
        try {
	        DiceLog.debug(TAG, "Will close socket.");

	        if (socket != null) {
		        try {
			        socket.getInputStream().close();
		        } catch (Exception ignore) {
			        DiceLog.debug(TAG, "failed to close input stream.");
		        }
		        try {
			        socket.getOutputStream().close();
		        } catch (Exception ignore) {
			        DiceLog.debug(TAG, "failed to close input stream.");
		        }
		        socket.close();
	        }

            socket = null;
            die.setSocket(null);
	        DiceLog.debug(TAG, "Socket closed and set to null.");
        } catch (IOException e) {
            DiceLog.debug(TAG, "cancel, failed to cancel connection.");
        }
    }
    
    /** {@inheritDoc} */
    @Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof BluetoothDieConnector)) 
			return false;
		
		BluetoothDieConnector odc = (BluetoothDieConnector) o;
		// Two connectors are equal when their dice share an address, whatever state each is in.
		if (die != null && odc.die != null) {
			if (die.getAddress().equals(odc.die.getAddress()))
				return true;
		}
		
		return false;
	}
}
