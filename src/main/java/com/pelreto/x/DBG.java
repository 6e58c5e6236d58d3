package com.pelreto.x;

/**
 * Utility used to output running information to a log sink. Used for
 * debugging, dumping exceptions, etc. Only a single {@link Logger} can
 * be registered at any given time to collect and store messages.
 * 
 * @see Logger
 */
public class DBG {
	/**
	 * Set the current log sink.
	 * 
	 * @param logger the log sink (can be null).
	 */
	public static void setLogger(Logger logger) {
		DBG.logger = logger;
	}
	/**
	 * Output a message to the log sink as well as
	 * the system output.
	 * 
	 * @param msg the message.
	 */
	public static void msg(String msg) {
		System.out.println(msg);
		// Read the field once so a concurrent setLogger(null) between the null check and the log
		// call cannot cause a NullPointerException.
		Logger l = logger;
		if (l != null)
			l.log((msg != null) ? msg : "null");
	}
	/**
	 * Output an exception to the log sink as well
	 * as the stack trace to the system output.
	 * 
	 * @param t the exception.
	 */
	public static void msg(Throwable t) {
		// A null throwable goes through msg(String), so both outputs receive the text "null".
		if (t == null)
			msg("null");
		else {
			// printStackTrace writes to standard error, not System.out.
			t.printStackTrace();
			Logger l = logger;
			if (l != null)
				l.log(t);
		}
	}
	/**
	 * Output a message to the system output.
	 * 
	 * @param msg the message.
	 */
	public static void out(String msg) {
		System.out.println(msg);
	}
	/**
	 * Output an exception stack trace to the system output.
	 * 
	 * @param t the exception.
	 */
	public static void out(Throwable t) {
		if (t != null)
			t.printStackTrace();
	}
	private static Logger logger;
	private DBG() { }	
}
