package com.pelreto.x;

/**
 * Log sink for {@link DBG}.
 */
public interface Logger {
	/**
	 * Log a message.
	 * 
	 * @param msg the message.
	 */
	void log(String msg);
	/**
	 * Log an exception.
	 * 
	 * @param t the exception.
	 */
	void log(Throwable t);
}
