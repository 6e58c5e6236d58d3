package com.pelreto.talk.itunes;

/**
 * An event of the ITunes engine, handed to the ITunesHandler given to open.
 */
public class ITunesEvent {

	public final ITunes engine;
	
	public ITunesEvent(ITunes engine) {
		this.engine = engine;
	}
}
