/*
 * Callback interface a Chatter uses to report connection status, peer presence and received
 * message bytes.
 */
package com.pelreto.talk;

/**
 * Handler for Chatter connections.
 *
 *
 */
public interface ChatterHandler {

  public final static int
  CONNECTION_DISCONNECTED = 0;

  public final static int
  CONNECTION_CONNECTED    = 1;

  /**
   * status is CONNECTION_DISCONNECTED or CONNECTION_CONNECTED.
   */
  void connection(int status);

  void attendance(String peerAddress, int peerPort, int type);

  void digest(byte[] buffer, int messageLength);
}
