/*
 * Event carrying a session ID plus the ID and name copied from a database listing entry at
 * construction. toString shows only the database ID and name, e.g. REVDatabaseEvent<1 Library>.
 */
package com.pelreto.talk.dacp;

import com.pelreto.talk.daap.MLITDB;

public class REVDatabaseEvent extends RemoteEvent {

  public final int sessionID;
  public final int databaseID;
  public final String databaseName;

  
  REVDatabaseEvent(
                   Remote remote,
                   int sessionID,
                   MLITDB mlitdb
                   ) {
    
    super(remote);
    this.sessionID = sessionID;
    this.databaseID = mlitdb.miid;
    this.databaseName = mlitdb.minm;
    
  }

  
  public String toString() {
    return new StringBuffer("REVDatabaseEvent<")
      .append(this.databaseID)
      .append(" ")
      .append(this.databaseName)
      .append(">")
      .toString();
  }

  
}
