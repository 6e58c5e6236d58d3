package com.pelreto.talk;

import com.pelreto.talk.mdns.DNS;
import com.pelreto.talk.mdns.DNSMessage;
import com.pelreto.talk.mdns.Multicast;
import com.pelreto.talk.mdns.Question;
import com.pelreto.x.DBG;

/**
 * DiscoveryQuery sends an mDNS PTR query for the talk service.
 *
 */
final class DiscoveryQuery implements Runnable {

  /**
   * Debug flag and counter are not read anywhere in this class.
   */
  private static final boolean verbose = false;
  static     private int       queryCount;

  // run
  public final void run() {
    // run query
    try {
      // setup message
      final DNSMessage query = new DNSMessage();
      // set qr to QUERY
      query.setQuery();
      // standard query
      query.setStandardQuery();
      // question
      final Question question = new Question();
      // Must match Talk's service type, or the query asks for a different service.
      question.setName("_jargon-talk._tcp.local");
      // PTR record type
      question.setType(DNS.TYPE_PTR);
      // IN class
      question.setQClass(DNS.CLASS_IN);
      // Leaves the unicast-response bit clear, so answers are requested over multicast as normal
      // for mDNS.
      question.setUnicastResponse(false);
      query.addQuestion(question);
      Multicast.send(query);
    } catch (final Exception tx) {

      // Failures are only logged; run() never lets an exception escape to the running thread.
      DBG.msg(tx);
    }
  }

}
