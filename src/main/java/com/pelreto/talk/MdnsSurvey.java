/*
 * Runs one mDNS survey for conversations. start opens a work queue and a multicast channel, and
 * once the channel reports it is connected, the survey submits itself as a task. That task
 * multicasts a single PTR query for the service name, waits 750 ms for replies, then stops,
 * closing both the channel and the queue. Each packet received meanwhile is unpacked into a DNS
 * message, and any topic it names is passed to the ConferenceHandler given at construction.
 */
package com.pelreto.talk;

import com.pelreto.talk.mdns.DNS;
import com.pelreto.talk.mdns.DNSMessage;
import com.pelreto.talk.mdns.DNSPacket;
import com.pelreto.talk.mdns.MDNS;
import com.pelreto.talk.mdns.Multicast;
import com.pelreto.talk.mdns.MulticastHandler;
import com.pelreto.talk.mdns.PTR;
import com.pelreto.talk.mdns.Question;
import com.pelreto.talk.mdns.Record;
import com.pelreto.talk.mdns.TXT;
import com.pelreto.x.DBG;
import com.pelreto.x.Strings;
import com.pelreto.x.Work;

import java.net.DatagramPacket;

final class MdnsSurvey implements SurveyControl, MulticastHandler, Runnable {

  private static final boolean debug = false;

  private final Multicast multicast = Multicast.newInstance("MDNSSurvey");
  private final Work work = new Work("MDNSSurvey");
  private final ConferenceHandler handler;

  MdnsSurvey(final ConferenceHandler handler) {
    this.handler = handler;
  }

  public final void start() {
    try {
      // The work queue is opened before the channel, so it is already open when the connected
      // callback submits this survey.
      work.open();
      multicast.open(this);
    } catch (final Exception x) {
      DBG.msg(x);
    }
  }

  public final void stop() {
    try {
      multicast.close();
      work.close();
    } catch (final Exception x) {
      DBG.msg(x);
    }
  }

  public final void multicastconnected(final Multicast multicast) {
    work.submit(this);
  }

  public final void multicastpacket(final DatagramPacket p) {
    try {
      final DNSPacket m = new DNSPacket();
      final DNSMessage message = new DNSMessage();
      // The packet's own length bounds the unpacking, since the backing buffer returned by getData
      // can be longer than the datagram.
      m.unpack(p.getData(), p.getLength());
      message.unfold(m);
      processMessage(message);
    } catch (final Exception x) {
      x.printStackTrace();
    }
  }

  public final void run() {
    try {
      final DNSMessage query = new DNSMessage();
      query.setQuery();
      query.setStandardQuery();
      final Question question = new Question();
      question.setName("_jargon-talk._tcp.local");
      // PTR type, IN class
      question.setType(DNS.TYPE_PTR);
      question.setQClass(DNS.CLASS_IN);
      question.setUnicastResponse(false);
      query.addQuestion(question);
      Multicast.send(query, MDNS.port());
      Thread.sleep(750);
    } catch (final InterruptedException x) {
    } catch (final Exception x) {
      DBG.msg(x);
    } finally {
      // Runs even when sending fails or the wait is interrupted, so the survey ends after its one
      // query either way.
      stop();
    }
  }

  private void processPacket(final DatagramPacket p) {
    try {
      final DNSPacket m = new DNSPacket();
      final DNSMessage message = new DNSMessage();
      m.unpack(p.getData(), p.getLength());
      message.unfold(m);
      processMessage(message);
    } catch (final Exception x) {
      x.printStackTrace();
    }
  }

  /**
   * Takes the topic from the first TXT record among the additionals, from a string like
   * topic=lobby whose two parts give lobby. Only when that yields nothing does it fall back to the
   * first PTR answer whose domain name splits on '.' into exactly two parts, using the first part.
   */
  private void processMessage(final DNSMessage message) {
    try {
      String topic = null;
      final Record[] ars = message.getAdditionals();
      for (int i = 0; ars != null && i < ars.length; ++i) {
        final Record r = ars[i];
        if (!(r instanceof TXT))
          continue;
        final TXT txt = (TXT) r;
        final String[] strings = txt.getStrings();
        for (int j = 0; strings != null && j < strings.length; ++j) {
          final String s = strings[j];
          if (s == null)
            continue;
          final String[] attr = Strings.split(s, '=');
          if (attr == null || attr.length != 2)
            continue;
          final String key = attr[0];
          final String value = attr[1];
          if ("topic".equals(key)) {
            topic = value;
            break;
          }
        }
        // Leaves the loop after the first TXT record, even if that record held no topic string.
        break;
      }
      final Record[] answers = message.getAnswers();
      for (int i = 0; topic == null && answers != null && i < answers.length; ++i) {
        final Record r = answers[i];
        if (!(r instanceof PTR))
          continue;
        final PTR ptr = (PTR) r;
        final String str = ptr.getDomainName();
        if (str == null)
          continue;
        final String[] strings = Strings.split(str, '.');
        if (strings == null || strings.length != 2)
          continue;
        final String value = strings[0];
        topic = value;
        break;
      }
      // A message that yields no topic is dropped without any callback.
      if (this.handler != null && topic != null) {
        this.handler.conversation(topic);
      }
    } catch (final Exception x) {
      x.printStackTrace();
    }
  }

}
