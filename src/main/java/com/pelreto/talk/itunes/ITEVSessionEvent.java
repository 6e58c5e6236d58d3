/*
 * Event that tells an ITunesHandler whether a session id became available or unavailable;
 * ITunesImpl creates it when a session changes.
 */
package com.pelreto.talk.itunes;

public class ITEVSessionEvent extends ITunesEvent {

	public final int sessionID;
	public final boolean available;
	
	ITEVSessionEvent(ITunes engine, int sessionID, boolean available) throws IllegalArgumentException {
		
		super(engine);
		
		this.sessionID = sessionID;
		this.available = available;
	}
	
	public String toString() {
		return new StringBuffer()
			.append("ITEVSessionEvent<")
			.append(sessionID)
			.append(",")
			.append(available ? "available" : "unavailable")
			.append(">")
			.toString();
	}
}
