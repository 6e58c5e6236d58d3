/*
 * Event holding a playback snapshot copied from a status record: the album ID, the remaining and
 * total track time in milliseconds, and a status reduced to one of three constants.
 */
package com.pelreto.talk.dacp;

import com.pelreto.talk.daap.CMST;

public class REVPlaybackEvent extends RemoteEvent {

  public static final int STATUS_UNKNOWN = 0;
  public static final int STATUS_PAUSED = 1;
  public static final int STATUS_PLAYING = 2;

  public final int sessionID;
  public final int databaseID;
  public final int status;
  public final long albumid;
  public final int trackremainingms;
  public final int tracklengthms;

  
  REVPlaybackEvent(
                   Remote remote,
                   int sessionID,
                   int databaseID,
                   CMST cmst
                   ) {
    
    super(remote);
    this.sessionID = sessionID;
    this.databaseID = databaseID;
    int intStatus = STATUS_UNKNOWN;
    // Only caps values 3 and 4 map to paused and playing; every other value, including 0, leaves
    // STATUS_UNKNOWN.
    switch (cmst.caps) {
      case 3: intStatus = STATUS_PAUSED; break;
      case 4: intStatus = STATUS_PLAYING; break;
    }
    this.status = intStatus;
    this.albumid = cmst.asai;
    this.trackremainingms = cmst.cant;
    this.tracklengthms = cmst.cast;
    
  }

  
  /**
   * Remaining time and the session and database IDs are left out, e.g.
   * REVPlaybackEvent<5,240000,2>.
   */
  public String toString() {
    return new StringBuffer("REVPlaybackEvent<")
      .append(this.albumid)
      .append(",")
      .append(this.tracklengthms)
      .append(",")
      .append(this.status)
      .append(">")
      .toString();
  }

  
}
