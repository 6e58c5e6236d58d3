package com.pelreto.talk.itunes;

/**
 * Receives the events of an ITunes engine.
 */
public interface ITunesHandler {

	void handle(ITunesEvent event);
}
