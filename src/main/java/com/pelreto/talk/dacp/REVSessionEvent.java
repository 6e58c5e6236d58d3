/*
 * Event telling whether the session with the given ID is available; both fields are fixed at
 * construction, and toString gives e.g. REVSessionEvent<42 true>.
 */
package com.pelreto.talk.dacp;

public class REVSessionEvent extends RemoteEvent {

  public final int sessionID;
  public final boolean available;

  
  REVSessionEvent(
                   Remote remote,
                   int sessionID,
                   boolean available
                   ) {
    
    super(remote);
    this.sessionID = sessionID;
    this.available = available;
    
  }

  
  public String toString() {
    return new StringBuffer("REVSessionEvent<")
      .append(this.sessionID)
      .append(" ")
      .append(this.available)
      .append(">")
      .toString();
  }

  
}
