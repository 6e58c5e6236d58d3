package com.pelreto.talk.dacp;

import com.pelreto.x.Persistent;

public abstract class Remote {

  /**
   * Opens the connection to the remote.
   * @param pairable pairing data
   * @param listener receives the remote events
   */
  public abstract void open(
                            Persistent pairable,
                            RemoteHandler listener
                            );
  
  
  /**
   * Dacp: queries the playback status.
   */
  public abstract void queryPlaybackStatus(int databaseID, int revisionID);


  /**
   * Dacp: queries the database.
   */
  public abstract void queryDatabase(int databaseID, int itemID);
  
  
  /**
   * Dacp: play or pause remote device.
   */
  public abstract void requestPlayPause(int databaseID, int sessionID);
  

  /**
   * Dacp: play current track at the specified offset.
   */
  public abstract void requestPlayingTime(int databaseID, int sessionID, long time);
  

  /**
   * Dacp: play the specified item.
   */
  public abstract void requestPlayItem(int databaseID, int sessionID, String trackKey);
  

  public abstract void close();

  
  public static Remote newInstance(String serviceName) {
    return new DacpRemote(serviceName);
  }

  
}
