/*
 * Process-wide store of three maps: pairings keyed by pair name, services keyed by service name
 * and sessions keyed by session ID. Each map is guarded by synchronizing on itself, and the array
 * getters copy values out under that lock so callers can loop without holding it. pruneUnmatched
 * and hasSession tie the maps together: a pairing or service survives only while some session's
 * key equals its name. Adding under an existing key replaces the old value, and clear empties all
 * three.
 */
package com.pelreto.talk.dacp;

import com.pelreto.x.DBG;

import java.util.HashMap;
import java.util.Map;

final class Registry {

  /**
   * Maps service name to ServiceInfo; the map is also the lock for its own accesses.
   */
  private static final Map services = new HashMap();
  /**
   * Maps pair name to TokenPair; the map is also its own lock.
   */
  private static final Map pairs = new HashMap();
  /**
   * Maps Integer session ID to SessionInfo; the map is also its own lock.
   */
  private static final Map sessions = new HashMap();
  
  private Registry() {
  }

  

  /**
   * Null is ignored, and a pair with an existing name replaces the earlier one.
   */
  static void addPair(TokenPair pair) {
    if (pair == null) {
      return;
    }
    synchronized (pairs) {
      pairs.put(pair.name, pair);
    }
    if (DACP.debug) {
      // The size is read outside the lock, so the logged count may already include later changes
      // from other threads.
      DBG.msg(new StringBuffer("Registry.add ")
              .append(pair)
              .append(" ")
              .append(pairs.size()).toString());
    }
  }

  
  static TokenPair[] getPairs() {
    TokenPair[] dummy = new TokenPair[0];
    synchronized (pairs) {
      // toArray on a zero-length array allocates a new array of the right size, so the result is a
      // snapshot that later map changes don't alter.
      dummy = (TokenPair[])pairs.values().toArray(dummy);
    }
    return dummy;
  }

  
  static TokenPair getPair(String name) {
    TokenPair val = null;
    synchronized (pairs) {
      val = (TokenPair)pairs.get(name);
    }
    return val;
  }

  
  private static void removePair(TokenPair pair) {
    if (pair == null) {
      return;
    }
    synchronized (pairs) {
      pairs.remove(pair.name);
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.remove ")
              .append(pair)
              .append(" ")
              .append(pairs.size()).toString());
    }
  }

  
  private static void removePairByKey(String pairKey) {
    if (pairKey == null) {
      return;
    }
    synchronized (pairs) {
      pairs.remove(pairKey);
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.removePair ")
              .append(pairKey)
              .append(" ")
              .append(pairs.size()).toString());
    }
  }

  
  static void addService(ServiceInfo service)
    throws IllegalArgumentException {
    
    if (service.name == null) {
      throw new IllegalArgumentException();
    }
    // isNew is decided under the same lock as the put, so only the call that first adds a name
    // logs it; replacements are not logged.
    boolean isNew = false;
    synchronized (services) {
      if (! services.containsKey(service.name)) {
        isNew = true;
      }
      services.put(service.name, service);
    }
    if (DACP.debug) {
      if (isNew) {
        DBG.msg(new StringBuffer("Registry.add ")
                .append(service)
                .append(" ")
                .append(services.size()).toString());
        }
    }
  }

  
  static ServiceInfo getService(String name) {
    ServiceInfo val = null;
    synchronized (services) {
      val = (ServiceInfo)services.get(name);
    }
    return val;
  }

  
  static ServiceInfo[] getServices() {
    ServiceInfo[] dummy = new ServiceInfo[0];
    synchronized (services) {
      dummy = (ServiceInfo[])services.values().toArray(dummy);
    }
    return dummy;
  }

  
  private static void removeService(ServiceInfo service) {
    if (service == null) {
      return;
    }
    synchronized (services) {
      services.remove(service.name);
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.remove ")
              .append(service)
              .append(" ")
              .append(services.size()).toString());
    }
  }

  
  private static void removeServiceByName(String serviceName) {
    if (serviceName == null) {
      return;
    }
    synchronized (services) {
      services.remove(serviceName);
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.removeService ")
              .append(serviceName)
              .append(" ")
              .append(services.size()).toString());
    }
  }

  
  static void addSession(SessionInfo session)
    throws IllegalArgumentException {
    
    if (session == null) {
      throw new IllegalArgumentException();
    }
    synchronized (sessions) {
      // The key is the boxed ID, so a second session with the same ID replaces the first.
      sessions.put(new Integer(session.sessionId), session);
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.add ")
              .append(session)
              .append(" ")
              .append(sessions.size()).toString());
    }
  }

  
  static SessionInfo getSession(int sessionId) {
    SessionInfo val = null;
    synchronized (sessions) {
      // The ID is boxed so the lookup matches the Integer keys; an unknown ID gives null.
      val = (SessionInfo)sessions.get(new Integer(sessionId));
    }
    return val;
  }

  
  private static SessionInfo[] getSessions() {
    SessionInfo[] dummy = new SessionInfo[0];
    synchronized (sessions) {
      dummy = (SessionInfo[])sessions.values().toArray(dummy);
    }
    return dummy;
  }

  
  private static void removeSession(SessionInfo session) {
    if (session == null) {
      return;
    }
    synchronized (sessions) {
      sessions.remove(new Integer(session.sessionId));
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.remove ")
              .append(session)
              .append(" ")
              .append(sessions.size()).toString());
    }
  }

  
  private static void removeSessionById(int sessionId) {
    synchronized (sessions) {
      sessions.remove(new Integer(sessionId));
    }
    if (DACP.debug) {
      DBG.msg(new StringBuffer("Registry.removeSession ")
              .append(sessionId)
              .append(" ")
              .append(sessions.size()).toString());
    }
  }

  
  /**
   * removes each saved pairing and service that has no active session
   */
  static void pruneUnmatched() {
    // The loop works on a snapshot, so hasSession takes the sessions lock while pairs is not held,
    // and the removals below don't disturb the loop.
    TokenPair[] pairs = getPairs();
    for (int i = 0; (pairs != null) && (i < pairs.length); i++) {
      TokenPair pair = pairs[i];
      if (pair != null) {
        // Example: with pairs A and B and one session keyed A, A stays and B is removed.
        if (!hasSession(pair.name)) {
          // since we have unmatched pairings, throw it away
          String key = pair.name;
          if (key != null) {
            synchronized (Registry.pairs) {
              Registry.pairs.remove(key);
            }
            if (DACP.debug) {
              DBG.msg(new StringBuffer("Registry.removePair ")
                      .append(key)
                      .append(" ")
                      .append(Registry.pairs.size()).toString());
            }
          }
        }
      }
    }
    // Services get the same test by name; with no sessions at all, every service is removed.
    ServiceInfo[] services = getServices();
    for (int i = 0; (services != null) && (i < services.length); i++) {
      ServiceInfo service = services[i];
      if (service != null) {
        if (!hasSession(service.name)) {
          // since we have unmatched services, throw it away
          String key = service.name;
          if (key != null) {
            synchronized (Registry.services) {
              Registry.services.remove(key);
            }
            if (DACP.debug) {
              DBG.msg(new StringBuffer("Registry.removeService ")
                      .append(key)
                      .append(" ")
                      .append(Registry.services.size()).toString());
            }
          }
        }
      }
    }
  }

  
  /**
   * removes all services, pairings and sessions
   */
  static void clear() {
    if (DACP.debug) {
      DBG.msg("Registry.clear");
    }
    // Each map is emptied under its own lock in turn, so another thread may briefly see services
    // empty while pairs and sessions still hold entries.
    synchronized (services) {
      services.clear();
    }
    synchronized (pairs) {
      pairs.clear();
    }
    synchronized (sessions) {
      sessions.clear();
    }
  }

  
  /**
   * A null key never matches. The scan holds the sessions lock throughout and compares key with
   * each session's key, so its cost grows with the number of sessions.
   */
  static boolean hasSession(String key) {
    if (key == null) return false;
    synchronized (sessions) {
      boolean has = false;
      SessionInfo[] s = new SessionInfo[0];
      // For an empty map toArray is skipped, leaving the zero-length array, so the method returns
      // false.
      if (!sessions.isEmpty()) {
        s = (SessionInfo[])sessions.values().toArray(s);
      }
      for (int i = 0; (s != null) && (i < s.length); i++) {
        SessionInfo session = s[i];
        // instanceof also skips null array slots before session.key is read.
        if (session instanceof SessionInfo) {
          if (key.equals(session.key)) {
            has = true;
            break;
          }
        }
      }
      return has;
    }
  }

  
}
