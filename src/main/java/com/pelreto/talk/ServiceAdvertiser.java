/*
 * Builds and multicasts one mDNS response that advertises a service under the fixed type
 * "_jargon-talk._tcp.local". Each run puts together a PTR record (the answer) plus SRV, TXT and A
 * records (additional section) for the instance name, the port and the address given at
 * construction, then hands the message to Multicast.send. The announce flag picks between
 * advertising the service and withdrawing it: with it false, every record gets TTL 0 and the TXT
 * record carries no strings.
 */
package com.pelreto.talk;

import com.pelreto.talk.mdns.A;
import com.pelreto.talk.mdns.DNSMessage;
import com.pelreto.talk.mdns.Multicast;
import com.pelreto.talk.mdns.PTR;
import com.pelreto.talk.mdns.SRV;
import com.pelreto.talk.mdns.TXT;
import com.pelreto.x.DBG;

abstract class ServiceAdvertiser implements Runnable {

  //////////////////////////////////////////////////////////////////////////
  // statics
  //////////////////////////////////////////////////////////////////////////

  private static final boolean DEBUG = false;
  private static int counter = 0;
    
  //////////////////////////////////////////////////////////////////////////
  // fields
  //////////////////////////////////////////////////////////////////////////

  private final String topic;
  private final String address;
  private final int port;
  /**
   * True gives normal TTLs (PTR 7200 s, the others 120 s); false sets every TTL to 0 so the
   * records can be dropped from caches.
   */
  boolean announce = true;

  //////////////////////////////////////////////////////////////////////////
  // constructors
  //////////////////////////////////////////////////////////////////////////

  ServiceAdvertiser(String topic, String address, int port) {
    super();
    this.topic = topic;
    this.address = address;
    this.port = port;
  }

  //////////////////////////////////////////////////////////////////////////
  // Runnable implementation
  //////////////////////////////////////////////////////////////////////////

  public void run() {
    try {
      final DNSMessage m = new DNSMessage();
      m.setResponse();
      m.setStandardQuery();
      m.setAuthoritativeAnswer(true);
      // The instance name is the topic prefixed to the service type, e.g. topic "lobby" gives
      // "lobby._jargon-talk._tcp.local", and the SRV, TXT and A records are all keyed from the
      // topic.
      final String instance = topic + "." + "_jargon-talk._tcp.local";
      final PTR ptr = new PTR();
      ptr.setTTL(announce ? 7200 : 0);
      ptr.setName("_jargon-talk._tcp.local");
      ptr.setDomainName(instance);
      m.addAnswer(ptr);
      final SRV srv = new SRV();
      srv.setName(instance);
      srv.setCacheFlush(true);
      srv.setTTL(announce ? 120 : 0);
      srv.setPriority(0);
      srv.setWeight(0);
      srv.setPort(port);
      srv.setTarget(topic + ".local");
      m.addAdditional(srv);
      final TXT txt = new TXT();
      txt.setName(instance);
      // The TXT strings carry the protocol version and the topic; on withdrawal an empty array is
      // sent instead.
      txt.setStrings(announce ?
        new String[] {"txtvers=" + Talk.VERSION, "topic=" + topic } :
          new String[0]);
      txt.setCacheFlush(true);
      txt.setTTL(announce ? 120 : 0);
      m.addAdditional(txt);
      final A a = new A();
      a.setName(topic + ".local");
      a.setCacheFlush(true);
      a.setTTL(announce ? 120 : 0);
      a.setAddress(address);
      m.addAdditional(a);
      Multicast.send(m);
    } catch (Exception e) {
      // Any failure while building or sending is only logged, so a run that fails sends nothing
      // and nothing is retried.
      DBG.msg(e);
    }
  }
}
