package com.pelreto.talk.dacp;

import com.pelreto.talk.daap.RQLogin;
import com.pelreto.talk.mdns.DNSMessage;
import com.pelreto.talk.mdns.Record;
import com.pelreto.talk.mdns.SRV;
import com.pelreto.talk.net.HTTPRequest;
import com.pelreto.talk.net.HTTPRequestAdapter;
import com.pelreto.x.DBG;

final class RemoteFactory {

  
  /**
   * Create TokenPair instance from a received pairing request.
   * @param request received HTTP request
   * @return null if content of the request isn't a pairing request
   */
  static TokenPair createPairing(HTTPRequest request) {
    if (DACP.debug) {
      DBG.msg("Factory.consolidate " + request);
    }
    TokenPair tmp = null;
    try {
      // we accept GET only
      boolean get = "GET".equalsIgnoreCase(request.getMethod());
      HTTPRequestAdapter adapter = new HTTPRequestAdapter(request);
      if (get && "pair".equals(adapter.action)) {
        String token = adapter.getAttribute("pairingcode");
        String service = adapter.getAttribute("servicename");
        if (token != null && service != null) {
          tmp = new TokenPair(token, service);
        }
      }
    } catch (Exception e) {
      DBG.msg(e);
    }
    return tmp;
  }

  
  /**
   * Create ServiceInfo instance from the received DNS advertisement.
   * @param dns received DNS message
   * @return null if content of DNS advertisement isn't a DACP service
   */
  static ServiceInfo createService(DNSMessage dns) {
    if (DACP.debug) {
      DBG.msg("Factory.consolidateService " + dns);
    }
    ServiceInfo javaTmp = null;
    try {
      if (dns.isResponse() && dns.isStandardQuery()) {
        Record[] records = dns.getAnswers();
        for (int i = 0; (records != null) && (i < records.length); i++) {
          Record rec = records[i];
          if (rec instanceof SRV) {
            SRV srv = (SRV)rec;
            QualifiedName qname = new QualifiedName(srv.getName());
            boolean given = "_touch-able".equals(qname.second);
            boolean expected = "_tcp".equals(qname.third);
            boolean local = "local".equals(qname.last);
            if (given && expected && local) {
              // now we can elect the candidate service
              String name = qname.first;
              String uri = srv.getTarget();
              int port = srv.getPort();
              int ttl = srv.getTTL();
              javaTmp = new ServiceInfo(name, uri, port, ttl);
            }
          }
        }
      }
    } catch (Exception e) {
      DBG.msg(e);
    }
    return javaTmp;
  }

  
  static SessionInfo createSession(String slaveName) {
    if (DACP.debug) DBG.msg("Factory.consolidateSession " + slaveName);
    SessionInfo javaTmp = null;
    try {
      TokenPair pair = Registry.getPair(slaveName);
      ServiceInfo service = null;
      if (pair != null && (service = Registry.getService(pair.name)) != null) {
        // now let's try to establish a new session
        RQLogin login = new RQLogin(service.host, service.port, pair.token);
        login.invoke();
        int sessionId = login.getSessionID();
        if (sessionId != 0) {
          // we can elect the candidate session
          javaTmp = new SessionInfo(slaveName, service.host, service.port, sessionId);
        }
      }
    } catch (Exception e) {
      DBG.msg(e);
    }
    return javaTmp;
  }

  
}
