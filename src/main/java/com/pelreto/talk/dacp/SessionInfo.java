/*
 * Immutable record of a logged-in session: the key it was opened for, its host, its port and its
 * numeric session ID.
 */
package com.pelreto.talk.dacp;

final class SessionInfo {

  final String key;
  final String host;
  final int port;
  final int sessionId;

  
  SessionInfo(
              String key,
              String host,
              int port,
              int sessionId
              ) {
    this.key = key;
    this.host = host;
    this.port = port;
    this.sessionId = sessionId;
  }

  
  /**
   * Only sessionId decides equality; key, host and port are ignored.
   */
  public final boolean equals(Object obj) {
    if (obj instanceof SessionInfo) {
      SessionInfo that = (SessionInfo)obj;
      if (this.sessionId == that.sessionId) {
        return true;
      }
    }
    return false;
  }

  
  public final int hashCode() {
    // The ID itself is the hash, which matches equals.
    return this.sessionId;
  }

  
  public final String toString() {
    return new StringBuffer("Session<")
      .append(this.sessionId)
      .append(">")
      .toString();
  }

  
}
