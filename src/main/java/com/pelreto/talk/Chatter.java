/*
 * Abstract participant that a handler opens, sends raw message bytes through and closes. The only
 * way to get one is newInstance, and the package-private constructor keeps subclasses inside this
 * package. Peer presence is reported through the acknowledge overloads using the Participant
 * constants.
 */
package com.pelreto.talk;

import java.io.IOException;

/**
 * Participant for simple message passing.
 *
 */
public abstract class Chatter implements Participant {

  public static Chatter newInstance(final String nickname) {
    // The nickname is passed straight to the UDP implementation.
    return new UdpChatter(nickname);
  }

  public abstract void open(ChatterHandler handler) throws IOException, IllegalStateException;

  public abstract void attendance(Conversation conversation) throws IllegalArgumentException;

  public abstract void ingest(byte[] buffer, int messageLength);

  public abstract void ingest(String address, int port, byte[] buffer, int messageLength);



  public abstract void close();

  public abstract String getAddress();

  public abstract int getPort();

  public abstract void acknowledge(long address, int port, int type);

  public abstract void acknowledge(String address, int port, int type);

  Chatter() {}

}
