package com.pelreto.talk.itunes;

/**
 * What ITunesProxy reports to the engine facade.
 */
interface ITunesCallbacks {

	/** 1 when the peer socket is open, 0 when it could not be. */
	void onDiscuss(int error);
	
	void onSessionChanged(Session id, boolean available);
	
	void onStatus(PlaybackStatus status);
	
	/** a datagram from a peer */
	void onMessage(byte[] msg);
}
