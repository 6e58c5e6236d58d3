package com.pelreto.talk;

import com.pelreto.talk.net.IPV4;
import com.pelreto.x.DBG;

/**
 * Address and Port pair
 */
final class PeerEndpoint {

  final String host;

  private final long address;

  final int port;

  private final int hash;

  PeerEndpoint(final String addressin, final int port)
    throws IllegalArgumentException {
    super();
    try {
      // OBJECT IS IMMUTABLE
      this.host = addressin;

      // Store the numeric value of the IPv4 address
      this.address =
      IPV4.getDecimalValue(this.host);

      this.port = port;
      // Create this objects hashcode.
      this.hash = (this.address + ":" + this.port).hashCode();
    } catch (final Exception tx) {
      DBG.msg(tx);
      throw new IllegalArgumentException();
    }

  }

  public final boolean equals(final Object obj) {
    if (obj instanceof PeerEndpoint) {
      final PeerEndpoint ep = (PeerEndpoint)obj;
      // Compare the integer values.
      final boolean addrEq = this.address == ep.address;
      final boolean portEq = this.port == ep.port;
      // Equal if address and port are the same.
      return (addrEq & portEq) ? true : false;
    }
    return false;
  }

  public final int hashCode() {
    return this.hash;
  }

  public final String toString() {
    return "<" + this.host + ":" + this.port + ">";
  }
}
