/*
 * Event describing one item of a database. It keeps the session and database IDs passed in and
 * copies the kind, ID and name from the item record when built. toString omits both IDs, giving
 * e.g. REVItemEvent<2,17,Song>.
 */
package com.pelreto.talk.dacp;

import com.pelreto.talk.daap.MLITITEM;

public class REVItemEvent extends RemoteEvent {

  public final int sessionID;
  public final int databaseID;
  public final int itemKind;
  public final int itemID;
  public final String itemName;

  
  REVItemEvent(
                   Remote remote,
                   int sessionID,
                   int databaseID,
                   MLITITEM mlitem
                   ) {
    
    super(remote);
    this.sessionID = sessionID;
    this.databaseID = databaseID;
    this.itemKind = mlitem.mikd;
    this.itemID = mlitem.miid;
    this.itemName = mlitem.minm;
    
  }

  
  public String toString() {
    return new StringBuffer("REVItemEvent<")
      .append(this.itemKind)
      .append(",")
      .append(this.itemID)
      .append(",")
      .append(this.itemName)
      .append(">")
      .toString();
  }

  
}
