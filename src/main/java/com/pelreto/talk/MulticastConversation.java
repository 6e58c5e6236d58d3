/*
 * Takes part in one conversation topic over multicast DNS. The constructor opens a work queue and
 * a multicast channel, and the connected callback or attendance schedules discovery queries. Each
 * received packet is decoded and routed by its flags: PTR questions for the service name trigger
 * announcements of the participant's address and port. PTR answers naming this topic are matched
 * to their SRV and A additionals and reported to the participant as present or absent. end queues
 * goodbye tasks, waits briefly, then closes the queue and the channel.
 */
package com.pelreto.talk;

import com.pelreto.talk.mdns.A;
import com.pelreto.talk.mdns.DNS;
import com.pelreto.talk.mdns.DNSMessage;
import com.pelreto.talk.mdns.DNSPacket;
import com.pelreto.talk.mdns.Multicast;
import com.pelreto.talk.mdns.MulticastHandler;
import com.pelreto.talk.mdns.PTR;
import com.pelreto.talk.mdns.Question;
import com.pelreto.talk.mdns.Record;
import com.pelreto.talk.mdns.SRV;
import com.pelreto.x.DBG;
import com.pelreto.x.Work;

import java.net.DatagramPacket;

final class MulticastConversation implements Conversation, MulticastHandler {

  private final Multicast multicast = Multicast.newInstance("Conversation");
  private final Work work = new Work("Conversation");
  private final String topic;
  private final Participant participant;

  MulticastConversation(final Participant participant, final String topic)
    throws IllegalArgumentException
  {
    if (participant == null || topic == null)
      throw new IllegalArgumentException();
    this.participant = participant;
    this.topic = topic;
    DBG.msg("Conversation BEGIN");
    // start runs inside the constructor, so a newly built conversation already holds an open queue
    // and channel until end is called.
    start();
  }

  public final String getTopic() {
    return topic;
  }

  public final void attendance() {
    refresh();
  }

  public final void end() {
    shutdown();
    DBG.msg("Conversation END");
  }

  public final void multicastpacket(final DatagramPacket p) {
    processPacket(p);
  }

  public final void multicastconnected(final Multicast multicast) {
    refresh();
  }

  private void start() {
    try {
      work.open();
      multicast.open(this);
    } catch (final Exception x) {
      DBG.msg(x);
    }
  }

  private void refresh() {
    scheduleQuery();
  }

  /**
   * Directly process a packet.
   */
  private void processPacket(final DatagramPacket p) {
    try {
      final DNSPacket m = new DNSPacket();
      final DNSMessage dms = new DNSMessage();
      m.unpack(p.getData(), p.getLength());
      dms.unfold(m);
      processMessage(dms);
    } catch (final Exception x) {
      // Any failure while decoding or handling is logged here instead of propagating. That
      // includes a failed cast of a record whose type claims PTR.
      logQuarantine(p);
    }
  }

  /**
   * Answer incoming queries and handle incoming answers.
   */
  private void processMessage(final DNSMessage dms) {
    // Both checks run, so a message that reports both query and response flags is answered and
    // also handled.
    if (dms.isQuery())
      answerQueries(dms);
    if (dms.isResponse())
      handleAnswers(dms);
  }

  private void answerQueries(final DNSMessage m) {
    final Question[] questions = m.getQuestions();
    for (int i = 0; questions != null && i < questions.length; ++i) {
      final Question q = questions[i];
      if (q == null)
        continue;
      final boolean isPTR = (q.getType() == DNS.TYPE_PTR);
      final boolean is = isServiceName(q.getName());
      // Each matching question calls announce, so a message repeating the question queues the
      // announcer once per copy.
      if (isPTR && is)
        announce();
    }
  }

  private void handleAnswers(final DNSMessage m) {
    final Record[] answers = m.getAnswers();
    for (int i = 0; answers != null && i < answers.length; ++i) {
      final Record r = answers[i];
      if (r == null)
        continue;
      final boolean isPTR = (r.getType() == DNS.TYPE_PTR);
      if (!isPTR)
        continue;
      final PTR ptr = (PTR) r;
      final String name = ptr.getDomainName();
      final boolean is = matchesTopic(name);
      if (is)
        acknowledgeMessage(m, r.getTTL() > 0);
    }
  }

  private void scheduleQuery() {
    // The same DiscoveryQuery instance is submitted twice, with 250 and then 500 as the timing
    // argument.
    final Runnable r = new DiscoveryQuery();
    work.submit(r, 250);
    work.submit(r, 500);
  }

  private void announce() {
    final Participant p = participant;
    if (p == null)
      return;
    final Runnable r = new ServiceAnnouncer(topic, p.getAddress(), p.getPort());
    work.submit(r, 0);
    work.submit(r, 1000);
  }

  private void acknowledgeMessage(final DNSMessage m, boolean is) {
    final Participant p = participant;
    if (p == null)
      return;
    try {
      String address = null;
      int port = -1;
      String target = null;
      final Record[] arr = m.getAdditionals();
      // There is no break here, so when several SRV records are present, the last one supplies the
      // target and port.
      for (int i = 0; arr != null && i < arr.length; ++i) {
        final Record r = arr[i];
        if (r instanceof SRV) {
          final SRV srv = (SRV) r;
          target = srv.getTarget();
          port = srv.getPort();
        }
      }
      for (int i = 0; arr != null && i < arr.length; ++i) {
        final Record r = arr[i];
        if (r instanceof A) {
          final A record = (A) r;
          final String name = record.getName();
          if (name != null && name.equals(target)) {
            address = record.getAddress();
            break;
          }
        }
      }
      // Port stays -1 when there is no SRV record, and address stays null unless an A record's
      // name equals the SRV target. Either case is logged and nothing is acknowledged.
      if (address == null || port == -1)
        throw new Exception("ACKNOWLEDGE BAD MESSAGE");
      // PRESENT when the record is alive, ABSENT when its TTL has run out
      p.acknowledge(address, port,
        is ? Participant.ACKNOWLEDGE_PRESENT : Participant.ACKNOWLEDGE_ABSENT);
    } catch (final Exception x) {
      DBG.msg(x);
    }
  }

  private void sendGoodbye() throws InterruptedException {
    final Participant p = participant;
    if (p == null)
      return;
    final Runnable r = new GoodbyeTask(topic, p.getAddress(), p.getPort());
    work.submit(r);
    work.submit(r, 25);
    // The 100 ms sleep gives both queued goodbyes time to run before shutdown closes the queue and
    // channel.
    Thread.sleep(100);
  }

  private static boolean isServiceName(final String name) {
    return "_jargon-talk._tcp.local".equals(name);
  }

  private boolean matchesTopic(final String name) {
    return (topic + "._jargon-talk._tcp.local").equals(name);
  }

  private static void logQuarantine(final DatagramPacket p) {
    DBG.msg("WARNING: QUARANTINE " + p);
  }

  static boolean isEnabled() {
    return true;
  }

  private void shutdown() {
    try {
      sendGoodbye();
    } catch (final Exception x) {
      DBG.msg(x);
    } finally {
      work.close();
      multicast.close();
    }
  }

}
