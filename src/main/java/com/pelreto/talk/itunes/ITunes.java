package com.pelreto.talk.itunes;

import com.pelreto.x.BackingStore;
import com.pelreto.x.Persistent;

/**
 * <p>A representation of the iTunes engine.</p>
 * 
 * <p>Session changes are reported through the
 * ITunesHandler passed to open.</p>
 *
 */
public abstract class ITunes {
	
	private static int bufferSize = 512;
	
	/**
	 * Package-private, so newInstance and ITunesImpl are the only way to get an instance.
	 */
	ITunes() {}
	
	/**
	 * Obtains an instance of ITunes ready for 
	 * session establishment.
	 */
	public static ITunes newInstance(String name) { return new ITunesImpl(name); }
	
	/**
	 * Throws when localName, replies or persist is null. The handler may be null.
	 */
	public abstract void open(
		String localName, BackingStore replies, Persistent persist, ITunesHandler handler) throws IllegalArgumentException;
	
	public abstract void close();
}
