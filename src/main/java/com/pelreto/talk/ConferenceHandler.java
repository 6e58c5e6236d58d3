package com.pelreto.talk;

/**
 * Handler for Conference surveys; told of each topic found.
 *
 */
public interface ConferenceHandler {

  void conversation(String topic);

}
