package app.dralaza;

/**
 * This interface defines a callback for ListenerThreads
 * to notify a caller that some timeouts occurred.
 * You should define onTimeout() in the caller class and
 * implement your post-timeout routine in it.
 */
public interface TimeoutListener {
	/**
	 * Called on the listener thread's own thread, not the caller's.
	 */
	void onTimeout();
}
