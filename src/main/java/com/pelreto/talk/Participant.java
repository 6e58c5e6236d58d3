/*
 * A conversation member with an address and port that receives presence acknowledgements from
 * peers.
 */
package com.pelreto.talk;

/**
 * Participants in Conversation.
 *
 */
public interface Participant {

  /* ACK TYPES */
  public final static int

  ACKNOWLEDGE_PRESENT = 1;
  /**
   * Either constant is passed as the type argument of acknowledge.
   */
  public final static int
  ACKNOWLEDGE_ABSENT  = 2;

  String getAddress();

  int getPort();

  void acknowledge(String address, int port, int type);

  void acknowledge(long address, int port, int type);

}
