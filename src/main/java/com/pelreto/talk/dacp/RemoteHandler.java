package com.pelreto.talk.dacp;

/**
 * Receives the events of a Remote: sessions, databases, items and playback status.
 */
public interface RemoteHandler {

  void handle(RemoteEvent event);

}
