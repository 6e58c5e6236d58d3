/*
 * Base event that records the Remote it came from; toString prints only RemoteEvent<>.
 */
package com.pelreto.talk.dacp;

public class RemoteEvent {

  public final Remote remote;

  
  public RemoteEvent(Remote remote) {
    this.remote = remote;
  }

  
  public String toString() {
    return "RemoteEvent<"
      + ">";
  }

  
}
