/*
 * Implements a remote that announces itself over multicast DNS, answers pairing requests on its
 * own HTTP server, and turns service announcements that RemoteFactory recognises into sessions
 * whose databases, items and playback state reach a RemoteHandler as events. open registers this
 * object as the callback of both the Multicast and the HTTPServer. When the HTTP server reports
 * CONNECTED, saved pairings and services are restored and the remote is announced. Services,
 * sessions and pairings live in the static Registry, which open and close both clear. Each request
 * method looks its session up there, runs one blocking request, and reports any failure as a
 * closed session.
 */
package com.pelreto.talk.dacp;

import com.pelreto.talk.daap.CMST;
import com.pelreto.talk.daap.MLITDB;
import com.pelreto.talk.daap.MLITITEM;
import com.pelreto.talk.daap.RQDatabases;
import com.pelreto.talk.daap.RQPlayItem;
import com.pelreto.talk.daap.RQPlayPause;
import com.pelreto.talk.daap.RQPlayStatusUpdate;
import com.pelreto.talk.daap.RQPlayingTime;
import com.pelreto.talk.daap.RQQuery;
import com.pelreto.talk.mdns.A;
import com.pelreto.talk.mdns.DNSMessage;
import com.pelreto.talk.mdns.DNSPacket;
import com.pelreto.talk.mdns.Multicast;
import com.pelreto.talk.mdns.MulticastHandler;
import com.pelreto.talk.mdns.NSEC;
import com.pelreto.talk.mdns.PTR;
import com.pelreto.talk.mdns.SRV;
import com.pelreto.talk.mdns.TXT;
import com.pelreto.talk.net.HTTPRequest;
import com.pelreto.talk.net.HTTPResponse;
import com.pelreto.talk.net.HTTPServer;
import com.pelreto.talk.net.HTTPServerHandler;
import com.pelreto.talk.net.Network;
import com.pelreto.x.DBG;
import com.pelreto.x.HEX;
import com.pelreto.x.Persistent;
import com.pelreto.x.Random;

import java.net.DatagramPacket;

final class DacpRemote extends Remote
    implements MulticastHandler, HTTPServerHandler {
  
  private static final boolean TRACE_ENABLED = false;
  /**
   * Upper bounds applied to the counts read back from the store, so a corrupt or huge stored
   * length cannot drive an unbounded restore loop.
   */
  private static final int MAX_PAIRINGS = 2048;
  private static final int MAX_SERVICES = 4096;
  /**
   * Created in the constructor and opened with this object as handler, so received datagrams
   * arrive in multicastpacket.
   */
  private final Multicast multicast;
  /**
   * Serves pairing requests through handle; its port is advertised in the SRV record built by
   * registerService.
   */
  private final HTTPServer httpServer;
  /**
   * Label used in every announced record name, such as "<serviceName>._touch-remote._tcp.local",
   * so it must not contain a dot.
   */
  private final String serviceName;
  /**
   * Set by open; when null, restoreState and saveState do nothing and nothing is persisted.
   */
  private Persistent store;
  /**
   * May be null; every path that posts an event checks it first, and close resets it to null.
   */
  private RemoteHandler handler;

  /**
   * Both servers are created before the name is checked, so an IllegalArgumentException is thrown
   * after they already exist.
   */
  DacpRemote(String service) throws IllegalArgumentException {
    this.multicast = Multicast.newInstance("Remote");
    this.httpServer = new HTTPServer();

    if (service != null && service.indexOf('.') != -1) {
      throw new IllegalArgumentException(); // should not match a domain name
    }

    // A null name gets a random one: "RC-" followed by the hex form of eight random bytes, which
    // changes on every construction.
    if (service == null) { // set default remote name
      byte[] nonce = new byte[8];
      Random.next(nonce);
      service = "RC-" + HEX.toHex(nonce);
    }
    this.serviceName = service;
  }

  /**
   * Must run before any other call, since it supplies the store and handler that the callbacks and
   * restore logic read.
   */
  public final void open(Persistent store, RemoteHandler handler) {
    DBG.msg("Remote.open");

    this.store = store;
    this.handler = handler;
    
    try {
      // Registry is static and shared, so clearing it first keeps services, sessions or pairings
      // from an earlier open out of this run.
      Registry.clear(); // drop current state
      
      multicast.open(this);
      httpServer.open(this);
      
    } catch (Exception e) {
      DBG.msg(e);
      // Only the message survives; the original exception is logged but not chained as the cause.
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Sends a status update for the given session and posts a playback event only when a handler is
   * set and the reply carried a CMST block.
   */
  public final void queryPlaybackStatus(int session, int status) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayStatusUpdate rq = 
            new RQPlayStatusUpdate(
                info.host, info.port, info.sessionId, status);
        rq.invoke();
        CMST cmst = rq.getCMST();
        if (handler != null) {
          if (cmst != null) {
            handler.handle(new REVPlaybackEvent(this, session, status, cmst));
          }
        }
      }
    } catch (Exception e) {
      // Any failure, whether network or parsing, is reported to the handler as a closed session;
      // the Registry entry itself is not removed here.
      notifySessionClosed(session);
    }
  }

  /**
   * Queries the "music" container of one database with a fixed field list and posts one item event
   * for each non-null item returned.
   */
  public final void queryDatabase(int session, int database) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQQuery rq = new RQQuery(info.host, 
            info.port, info.sessionId, database, "music", 
            "dmap.itemid,dmap.itemname,dmap.persistentid"
            + ",daap.songalbum,daap.songalbumid,daap.songartist,daap.songyear"
            + ",daap.songsize,daap.songtime,daap.songformat");
        rq.invoke();
        MLITITEM[] items = rq.getItems();
        if (handler != null) {
          // A null item array ends the loop at once, so an empty reply posts nothing.
          for (int i = 0; (items != null && i < items.length); i++) {
            if (items[i] != null) {
              handler.handle(new REVItemEvent(this,
                  session, database, items[i]));
            }
          }
        }
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  /**
   * Fire-and-forget request: the reply is not inspected, and an unknown session id is silently
   * ignored.
   */
  public final void requestPlayPause(int session, int playstate) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayPause rq = 
            new RQPlayPause(info.host, info.port, info.sessionId, playstate);
        rq.invoke();
      }
    } catch (Exception e) {
      
      notifySessionClosed(session);
    }
  }

  /**
   * Sends a playback position in milliseconds for the given database; as with the other requests,
   * an unknown session does nothing.
   */
  public final void requestPlayingTime(int session, int database, long msecs) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayingTime rq = new RQPlayingTime(info.host, 
            info.port, info.sessionId, database, msecs);
        rq.invoke();
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  /**
   * Asks the session to play the item with the given id; failure is reported only as a closed
   * session.
   */
  public final void requestPlayItem(int session, int database, String itemId) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayItem rq = new RQPlayItem(info.host, 
            info.port, info.sessionId, database, itemId);
        rq.invoke();
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  // Multicast Callback
  public final void multicastpacket(DatagramPacket p) {
    // Runs for each received datagram: decode the raw DNS packet, build a message from it, and let
    // RemoteFactory decide whether it describes a service. Any parse error is logged and the
    // packet is dropped.
    try {
      DNSPacket  dnsPacket = new DNSPacket();
      dnsPacket.unpack(p.getData(), p.getLength());

      DNSMessage dnsMsg = new DNSMessage();
      dnsMsg.unfold(dnsPacket);
      // A null result means the packet was not an announcement this remote cares about.
      ServiceInfo service = RemoteFactory.createService(dnsMsg);
      if (service != null) {

        // Rebuilds the service with the datagram's source address as its host, keeping name, port
        // and TTL, so requests go to the sender that was actually seen.
        service = new ServiceInfo(service.name, 
            p.getAddress().getHostAddress(),
            service.port, service.ttl);
        Registry.addService(service);
        // Opens a session and reads its databases right away, on the multicast callback thread;
        // fetchDatabases returns early if a session with this name already exists.
        fetchDatabases(service);
      }
    } catch (Exception e) {
      DBG.msg(e);
    }
  }

  // Multicast Callback
  public final void multicastconnected(Multicast m) { }

  public final void httpconnection(int event) {
    // Only CONNECTED acts and all other events are ignored. State is restored before announcing so
    // saved pairings and services are already in the Registry when devices respond.
    switch (event) {
      case HTTPServerHandler.CONNECTED: {
        restoreState();
        registerService();
      }
    } // switch
  }

  /**
   *  Parses HTTP connection for pairing token and answers with the
   *  pairing response.
   */
  public final HTTPResponse handle(HTTPRequest httpRequest) {
    
    // Default answer when the request carries no pairing token.
    HTTPResponse httpResponse = 
        new HTTPResponse("HTTP/1.1", 501, "Not Implemented");
    
    try {
      // A null token means the request is not a pairing request, and the 501 response is returned.
      TokenPair token = RemoteFactory.createPairing(httpRequest);
      if (token != null) {
        // save token for next reuse
        Registry.addPair(token);

        // configure HTTP response message
        System.arraycopy(token.tokenBytes, 0, RESPONSE_TEMPLATE, 16, 8);
        // The token's eight bytes have just been written at offset 16 of the template: 4 bytes of
        // cmpa tag, 4 of length, 4 of cmpg tag and 4 of length come before that slot. The copy
        // gives the response its own array; a token shorter than eight bytes throws and yields the
        // 500 response.
        byte[] data = new byte[RESPONSE_TEMPLATE.length];
        System.arraycopy(RESPONSE_TEMPLATE, 0, data, 0, RESPONSE_TEMPLATE.length);

        httpResponse = new HTTPResponse("HTTP/1.1", 200, "OK");
        httpResponse.setData(data);
      }
    } catch (Exception e) {
      // Any failure while pairing, including the copy above, replaces the default with a 500.
      httpResponse = 
          new HTTPResponse("HTTP/1.1", 500, "Internal Server Error");
      DBG.msg(e);
    }
    return httpResponse;
  }

  /**
   * The order matters: the goodbye is multicast while the socket is still open, and the state is
   * saved before the Registry is cleared. If a step throws, the steps after it are skipped, but
   * the handler is still cleared.
   */
  public final void close() {
    try {
      unregisterService();
      saveState();
      
      httpServer.close();
      multicast.close();
      Registry.clear();
    } catch (Exception e) {
      DBG.msg(e);
    }

    this.handler = null;
    DBG.msg("Remote.close");
  }

  private void restoreState() {
    // Without a store there is nothing to restore, and the final prune and clear are skipped too.
    if (store == null) {
      return; // abort, there is no state
    }

    // restore token pairs
    try {
      String s = store.retrieve("pairings.length");
      // A missing count reads as zero; a non-numeric one throws and skips all pairings, but the
      // services are still restored below.
      int length = (s != null) ? Integer.parseInt(s) : 0;
      
     // Clamps into 0..MAX_PAIRINGS; for example "-3" becomes 0 and "5000" becomes 2048.
     length = Math.min(Math.max(length, 0), MAX_PAIRINGS); // constrain
      
      for (int i = 0; i < length; i++) {

        String name = store.retrieve("pair.servicename." + i);
        String key = store.retrieve("pair.pairingcode." + i);
        String token = store.retrieve("pair.guid." + i);
        // Entries missing from the store come back as null strings, and TokenPair receives them as
        // they are.
        TokenPair pair = new TokenPair(key, name, token);
        DBG.msg("RETRIEVE " + pair);
        
        Registry.addPair(pair);
      }// for
    } catch (Exception e) {
      DBG.msg(e);
    }

    // get the saved service list items
    try {
      String s = store.retrieve("services.length");
      int length = (s != null) ? Integer.parseInt(s) : 0;
      
      length = Math.min(Math.max(length, 0), MAX_SERVICES); // constrain
      
      for (int i = 0; i < length; i++) {

        String name = store.retrieve("service.name." + i);
        String target = store.retrieve("service.target." + i);
        String port = store.retrieve("service.port." + i);
        String ttl = store.retrieve("service.ttl." + i);
        // A missing or non-numeric port or TTL throws here and ends the service loop at that
        // index; services already restored stay in the Registry.
        ServiceInfo service = 
            new ServiceInfo(name, target, Integer.parseInt(port), 
            Integer.parseInt(ttl));
        DBG.msg("RETRIEVE " + service);

        Registry.addService(service);
        // Each restored service is contacted at once, so restore time grows with the number of
        // saved services.
        fetchDatabases(service);
      } // for
    } catch (Exception e) {
      DBG.msg(e);
    }
      
     Registry.pruneUnmatched(); // drop obsolete services
     // Clearing after the restore means the store holds nothing until saveState writes the current
     // Registry at close.
     store.clear();
  }

  /**
   * Builds one authoritative mDNS response advertising this remote: TXT and PTR records plus an
   * SRV pointing at the HTTP server port, with the host's A record and NSEC records as
   * additionals.
   */
  private void registerService() {
    DBG.msg("Remote.register");

    try {
      // create answer message
      String ip = Network.getLocalAddress().getHostAddress();
      // The local address is read before any record is built, so a failure here sends no
      // announcement and is only logged.
      DNSMessage msg = new DNSMessage();
      msg.setResponse();
      msg.setStandardQuery();
      msg.setAuthoritativeAnswer(true);

      PTR discovery = new PTR();
      PTR service = new PTR();
      SRV daapd = new SRV();
      NSEC hostname = new NSEC();
      NSEC daap = new NSEC();
      A ipv4 = new A();
      TXT txt = new TXT();

      // The SRV target and A record both use this host name, so the SRV and A records refer to the
      // same host.
      String host = serviceName + ".local";
      txt.setName(serviceName + "._touch-remote._tcp.local");

      txt.setCacheFlush(true);
      // The Pair value is a fixed string sent in every announcement.
      txt.setStrings(new String[] {
            "DvNm=" + serviceName,
            "DvTy=JAVA",
            "RemN=REMOTE",
            "RemV=10000",
            "txtvers=1",
            "Pair=0BDBAC8B18493ACA"        
      });
      
      // This PTR lists the service type under the DNS-SD service enumeration name so that generic
      // browsers can find it.
      discovery.setName("_services._dns-sd._udp.local");
      discovery.setDomainName("_touch-remote._tcp.local");
      
      service.setName("_touch-remote._tcp.local");
      service.setDomainName(serviceName + "._touch-remote._tcp.local");

      daapd.setName(serviceName + "._touch-remote._tcp.local");
      daapd.setCacheFlush(true);
      daapd.setTTL(120);
      daapd.setPriority(0);
      daapd.setWeight(0);
      // The HTTP server must already be open, which holds when this runs from the CONNECTED
      // callback.
      daapd.setPort(httpServer.getPort());
      daapd.setTarget(host);

      // A record for the host
      ipv4.setName(host);
      ipv4.setCacheFlush(true);
      ipv4.setTTL(120);
      ipv4.setAddress(ip);

      // NSEC records for the host and the service
      hostname.setName(host);
      hostname.setCacheFlush(true);
      hostname.setTTL(120);
      hostname.setNextDomainName(host);
      hostname.setRemainder(new byte[0]);

      daap.setName(serviceName + "._touch-remote._tcp.local");
      daap.setCacheFlush(true);
      daap.setTTL(120);
      daap.setNextDomainName(serviceName + "._touch-remote._tcp.local");
      daap.setRemainder(new byte[0]);

      msg.addAnswer(txt);
      msg.addAnswer(discovery);
      msg.addAnswer(service);
      msg.addAnswer(daapd);
      msg.addAdditional(ipv4);
      msg.addAdditional(hostname);
      msg.addAdditional(daap);

      // Multicast is unacknowledged, so sending the same message twice gives receivers a second
      // chance if one copy is lost.
      Multicast.send(msg);
      Multicast.send(msg);
    } catch (Exception e) {
      DBG.msg(e);
    }
  }

  /**
   * Posts the session-opened event; without a handler it does nothing.
   */
  private void notifySessionOpened(int session) {
    if (handler == null) {
      return; // no handler
    }
    handler.handle(new REVSessionEvent(this, session, true));
  }

  /**
   * Posts one database event for each non-null entry of the databases reply; a null array posts
   * nothing.
   */
  private void postDatabases(int session, RQDatabases rq) {
    if (handler == null) {
      return; // no handler
    }
    MLITDB[] databases = rq.getDatabases();
    for (int i = 0; (databases != null && i < databases.length); i++) {
      if (databases[i] != null) {
        handler.handle(new REVDatabaseEvent(this, session, databases[i]));
      }
    }
  }
  
  private void postItems(int session, int database, MLITITEM[] items) {
    if (handler == null) {
      return; // no handler
    }
    for (int i = 0; (items != null && i < items.length); i++) {
      if (items[i] != null) {
        handler.handle(new REVItemEvent(this, session, database, items[i]));
      }
    }
  }
  
  /**
   * Posts a playback event only if both a handler and a parsed CMST reply exist.
   */
  private void postPlayback(int session, int status, CMST info) {
    if (handler == null) {
      return; // no handler
    } else if (info == null) {
      return; // invalid reply
    }
    handler.handle(new REVPlaybackEvent(this, session, status, info));
  }
  
  /**
   * Withdraws the remote by re-sending its service PTR record with a TTL of zero.
   */
  private void unregisterService() {
    DNSMessage msg = new DNSMessage();
    
    try {    
      // first, unannounce services
      msg.setResponse();
      msg.setAuthoritativeAnswer(false);
      msg.setStandardQuery();
      
      PTR ptr = new PTR(); // unannounce
      ptr.setCacheFlush(false); // shared record
      // A TTL of zero tells mDNS caches to drop the record rather than keep it.
      ptr.setTTL(0);
      ptr.setName("_touch-remote._tcp.local");
      ptr.setDomainName(serviceName + "._touch-remote._tcp.local");
      msg.addAnswer(ptr);

      Multicast.send(msg);
      Multicast.send(msg);

    } catch (Exception e) {
      DBG.msg(e);
    }
    DBG.msg("Remote.unregister");
  }

  /**
   * Opens at most one session per service name, reads its database list, then posts the open event
   * followed by the database events.
   */
  private void fetchDatabases(ServiceInfo service) {
    try {
      if (Registry.hasSession(service.name)) {
        return; // session already exists
      }
      SessionInfo session = RemoteFactory.createSession(service.name);
      if (session == null) {
        return;
      }
      // The session is registered before the request runs; if invoke throws, it stays registered,
      // the exception is only logged, and no open event is posted.
      Registry.addSession(session);
      RQDatabases rq = new RQDatabases(
          session.host, session.port, session.sessionId);
      rq.invoke();
      notifySessionOpened(session.sessionId);
      postDatabases(session.sessionId, rq); // post to callbacks listener
    } catch (Exception e) {
      DBG.msg(e);
    }
  }

  /**
   * Writes the current pairings and services as indexed keys under a count key, in the layout
   * restoreState reads back.
   */
  private void saveState() {
    if (store == null) {
      return; // no store
    }

    // Clearing first ensures no entries beyond the new counts remain from an earlier save.
    store.clear();

    // save current token pairs
    TokenPair[] pairs = Registry.getPairs();
    if (pairs != null) {
      // The count is written before the entries, and every index from 0 to count-1 is then
      // written, so restoreState finds a contiguous run.
      store.store("pairings.length", "" + pairs.length);
      for (int i = 0; i < pairs.length; i++) {
        TokenPair pair = pairs[i];
        if (pair == null) {
          // Null slots get placeholder values instead of being skipped, so the indices stay
          // aligned with the stored count.
          pair = new TokenPair("NULL-SERVICE", "NULL-PAIRINGCODE");
        }
        store.store("pair.servicename." + i, pair.name);
        store.store("pair.pairingcode." + i, pair.scope);
        store.store("pair.guid." + i, pair.token);
        DBG.msg("STORE " + pair);
      }
    }

    // save current services
    ServiceInfo[] infos = Registry.getServices();
    if (infos != null) {
      store.store("services.length", "" + infos.length);
      for (int i = 0; i < infos.length; i++) {
        ServiceInfo info = infos[i];
        if (info == null) {
          // The placeholder port and TTL of -1 still parse as integers, so restoring it does not
          // abort the service loop.
          info = new ServiceInfo("NULL-SERVICE", "NULL_TARGET", -1, -1);
        }
        store.store("service.name." + i, info.name);
        store.store("service.target." + i, info.host);
        store.store("service.port." + i, "" + info.port);
        store.store("service.ttl." + i, "" + info.ttl);
        DBG.msg("STORE " + info);
      }
    }
  }

  /**
   * Same request as queryPlaybackStatus, with posting delegated to postPlayback; an unknown
   * session returns quietly.
   */
  private void sendPlaybackStatus(int session, int loop) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info == null) {
        return; // service have disappeared
      }
      RQPlayStatusUpdate rq = new RQPlayStatusUpdate(info.host, 
          info.port, info.sessionId, loop);
      rq.invoke();
      CMST cmst = rq.getCMST();
      postPlayback(session, loop, cmst); // post to callbacks listener
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  /**
   * Same query as queryDatabase, with the field list passed as the filter and posting delegated to
   * postItems.
   */
  private void queryItems(int session, int database) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQQuery rq = new RQQuery(info.host, info.port, info.sessionId,
        database,
        "music", // container
        "dmap.itemid,dmap.itemname,dmap.persistentid" // filter
        + ",daap.songalbum,daap.songalbumid,daap.songartist,daap.songyear" // filter
        + ",daap.songsize,daap.songtime,daap.songformat" // filter
      );
        rq.invoke();
        MLITITEM[] items = rq.getItems();
        postItems(session, database, items);
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  /**
   * Same request as requestPlayPause; a failure becomes a closed-session event.
   */
  private void sendPlayPause(int session, int state) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayPause rq = new RQPlayPause(info.host, info.port, info.sessionId,
          state);
        rq.invoke();
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  /**
   * Same request as requestPlayingTime, with the position given in milliseconds as the time
   * argument.
   */
  private void sendPlayingTime(int session, int database, long time) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayingTime rq = new RQPlayingTime(info.host, info.port,
          info.sessionId, database, time);
        rq.invoke();
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }

  /**
   * Same request as requestPlayItem; an unknown session does nothing.
   */
  private void sendPlayItem(int session, int database, String item) {
    try {
      SessionInfo info = Registry.getSession(session);
      if (info != null) {
        RQPlayItem rq = new RQPlayItem(info.host, info.port,
          info.sessionId, database, item);
        rq.invoke();
      }
    } catch (Exception e) {
      notifySessionClosed(session);
    }
  }
  
  /**
   * Signals that the session have closed.
   */
  private void notifySessionClosed(int session) {
    // A handler that throws is logged here, so a failing listener cannot escape the catch blocks
    // that call this method.
    try {
      if (handler == null) {
        return;
      }
      handler.handle(new REVSessionEvent(this, session, false));
    } catch (Exception e) {
      DBG.msg(e);
    }
  }

  /**
   * Fixed pairing-response body whose eight bytes at offset 16 are overwritten by handle with each
   * new token before being copied.
   */
  private static final byte[] RESPONSE_TEMPLATE = {
    (byte) 0x63, (byte) 0x6D, (byte) 0x70, (byte) 0x61, // cmpa
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x3A, // len=58
    // "cmpg"=<PAIREDID>
    (byte) 0x63, (byte) 0x6D, (byte) 0x70, (byte) 0x67, // cmpg
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x08, // len=8
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, // 0
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, // 1
    // "cmnm"="Administrator's iPod"
    (byte) 0x63, (byte) 0x6D, (byte) 0x6E, (byte) 0x6D, // cmnm
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x16, // len=22
    (byte) 0x41, (byte) 0x64, (byte) 0x6D, (byte) 0x69, // A d m i
    (byte) 0x6E, (byte) 0x69, (byte) 0x73, (byte) 0x74, // n i s t
    (byte) 0x72, (byte) 0x61, (byte) 0x74, (byte) 0x6F, // r a t o
    (byte) 0x72, (byte) 0xE2, (byte) 0x80, (byte) 0x99, // r '
    (byte) 0x73, (byte) 0x20, (byte) 0x69, (byte) 0x50, // s _ i P 
    (byte) 0x6F, (byte) 0x64,                           // o d
    // "cmty"="iPod"
    (byte) 0x63, (byte) 0x6D, (byte) 0x74, (byte) 0x79, // cmty
    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x04, // len=4
    (byte) 0x69, (byte) 0x50, (byte) 0x6F, (byte) 0x64  // i P o d
  };
}
