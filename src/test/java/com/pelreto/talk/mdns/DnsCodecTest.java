/*
 * Checks the DNS codec both ways. wire turns raw bytes into a DNSMessage through DNSPacket.unpack
 * and unfold, the reverse of fold then pack. The tests cover a round trip of every record type,
 * compressed names built by hand, and the refusal of a self-pointing name and of an answer count
 * with nothing behind it. They also cover a Multicast receiver that must keep delivering after its
 * handler throws.
 */
package com.pelreto.talk.mdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelreto.talk.Lan;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class DnsCodecTest {

  private static DNSMessage wire(byte[] bytes) throws DNSException {
    final DNSPacket packet = new DNSPacket();
    packet.unpack(bytes, bytes.length);
    final DNSMessage message = new DNSMessage();
    message.unfold(packet);
    return message;
  }

  @Test
  public void everyRecordSurvivesFoldAndPack() throws Exception {
    final DNSMessage message = new DNSMessage();
    message.setResponse();
    message.setAuthoritativeAnswer(true);
    final Question question = new Question();
    question.setName("_svc._tcp.local");
    question.setType(12);
    question.setQClass(1);
    // In mDNS this flag rides in the top bit of the question class, so the trip also checks that
    // the class comes back as plain 1.
    question.setUnicastResponse(true);
    message.addQuestion(question);
    final PTR ptr = new PTR();
    ptr.setName("_svc._tcp.local");
    ptr.setDomainName("x._svc._tcp.local");
    ptr.setTTL(7200);
    message.addAnswer(ptr);
    final SRV srv = new SRV();
    srv.setName("x._svc._tcp.local");
    // The cache-flush flag is set only on the SRV; the PTR leaves it unset and must come back
    // false.
    srv.setCacheFlush(true);
    srv.setTTL(120);
    srv.setPriority(1);
    srv.setWeight(2);
    srv.setPort(8080);
    srv.setTarget("x.local");
    final TXT txt = new TXT();
    txt.setName("x._svc._tcp.local");
    // The third string holds a non-ASCII letter, which must survive the trip unchanged.
    txt.setStrings(new String[] {"a=1", "b", "n=Zo\u00eb"});
    final A a = new A();
    a.setName("x.local");
    a.setAddress("10.77.0.9");
    final AAAA aaaa = new AAAA();
    aaaa.setName("x.local");
    // Zero groups are written out in full, because getAddress must return the address in this
    // form.
    aaaa.setAddress("fe80:0:0:0:1:2:3:abcd");
    final NSEC nsec = new NSEC();
    nsec.setName("x.local");
    nsec.setNextDomainName("x.local");
    // The NSEC remainder must come back byte for byte.
    nsec.setRemainder(new byte[] {0, 1, 0x40});
    for (Record record : new Record[] {srv, txt, a, aaaa, nsec}) {
      message.addAdditional(record);
    }

    final DNSMessage back = wire(message.fold().pack());
    assertTrue(back.isResponse());
    assertTrue(back.isAuthoritativeAnswer());
    final Question q = back.getQuestions()[0];
    assertEquals("_svc._tcp.local", q.getName());
    assertEquals(12, q.getType());
    assertEquals(1, q.getQClass());
    assertTrue(q.isUnicastResponse());
    final PTR p = (PTR) back.getAnswers()[0];
    assertEquals("x._svc._tcp.local", p.getDomainName());
    assertEquals(7200, p.getTTL());
    assertFalse(p.getCacheFlush());
    final Record[] more = back.getAdditionals();
    final SRV s = (SRV) more[0];
    assertTrue(s.getCacheFlush());
    assertEquals(120, s.getTTL());
    assertEquals(1, s.getPriority());
    assertEquals(2, s.getWeight());
    assertEquals(8080, s.getPort());
    assertEquals("x.local", s.getTarget());
    assertArrayEquals(new String[] {"a=1", "b", "n=Zo\u00eb"}, ((TXT) more[1]).getStrings());
    assertEquals("10.77.0.9", ((A) more[2]).getAddress());
    // The A record's class was never set, yet it must read as 1.
    assertEquals(1, more[2].getRClass());
    assertEquals("fe80:0:0:0:1:2:3:abcd", ((AAAA) more[3]).getAddress());
    assertEquals("x.local", ((NSEC) more[4]).getNextDomainName());
    assertArrayEquals(new byte[] {0, 1, 0x40}, ((NSEC) more[4]).getRemainder());
  }

  /** a response header with the given answer count, then the bytes */
  private static byte[] response(int answers, int... bytes) {
    // The 12 header bytes are ID 0, flags 0x8400 (the response and authoritative-answer bits), no
    // questions, the given answer count, and no authority or additional records.
    final ByteBuffer packet = ByteBuffer.allocate(12 + bytes.length);
    packet.putShort((short) 0).putShort((short) 0x8400).putShort((short) 0).putShort((short) answers);
    packet.putShort((short) 0).putShort((short) 0);
    for (int b : bytes) {
      packet.put((byte) b);
    }
    return packet.array();
  }

  @Test
  public void compressedNamesDecode() throws Exception {
    // A byte 0xC0 followed by an offset is a compression pointer back into the packet, and offset
    // 12 is the first byte after the header. The PTR's target, "x" plus a pointer to 12, must read
    // as x._svc._tcp.local. The A record's name is only a pointer to that target, so it must give
    // the same name.
    final DNSMessage message = wire(response(2,
      // PTR _svc._tcp.local -> x + pointer to 12
      4, '_', 's', 'v', 'c', 4, '_', 't', 'c', 'p', 5, 'l', 'o', 'c', 'a', 'l', 0,
      0, 12, 0, 1, 0, 0, 0, 60, 0, 4, 1, 'x', 0xC0, 12,
      // A named by a pointer to the PTR's target (offset 39)
      0xC0, 39, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 77, 0, 9));
    assertEquals("x._svc._tcp.local", ((PTR) message.getAnswers()[0]).getDomainName());
    assertEquals("x._svc._tcp.local", message.getAnswers()[1].getName());
    assertEquals("10.77.0.9", ((A) message.getAnswers()[1]).getAddress());
  }

  @Test
  public void loopsAndLargeCountsAreRefused() {
    // The first answer's name sits at offset 12 and points to offset 12, itself, so following it
    // would never end. The second claims 17 answers with no bytes after the header. Both must
    // raise DNSException.
    final byte[][] bad = {
      response(1, 0xC0, 12, 0, 12, 0, 1, 0, 0, 0, 60, 0, 0),
      response(17)};
    for (byte[] bytes : bad) {
      try {
        wire(bytes);
        fail("decoded a bad packet");
      } catch (DNSException e) {
        // expected
      }
    }
  }

  @Test
  public void receptionOutlivesAHandlerThatFails() throws Exception {
    Lan.check();
    // Copy-on-write, because the handler adds names while this thread's awaits read the list.
    final List<String> names = new CopyOnWriteArrayList<String>();
    final Multicast multicast = Multicast.newInstance("Test");
    multicast.open(new MulticastHandler() {
      public void multicastconnected(Multicast m) {
        names.add("connected");
      }

      public void multicastpacket(DatagramPacket packet) {
        final Record[] answers;
        try {
          answers = wire(Arrays.copyOf(packet.getData(), packet.getLength())).getAnswers();
        } catch (DNSException e) {
          return;
        }
        // The handler throws for fail.local. pass.local, sent after it, must still arrive, so
        // reception has to go on past the exception.
        if (answers.length > 0 && answers[0].getName().equals("fail.local")) {
          throw new IllegalStateException("handler fails");
        }
        if (answers.length > 0) names.add(answers[0].getName());
      }
    });
    try {
      assertTrue(Lan.await(() -> names.contains("connected")));
      for (String name : new String[] {"fail.local", "pass.local"}) {
        final DNSMessage message = new DNSMessage();
        message.setResponse();
        final A a = new A();
        a.setName(name);
        a.setAddress(Lan.ADDRESS);
        message.addAnswer(a);
        assertTrue(Multicast.send(message));
      }
      assertTrue(Lan.await(() -> names.contains("pass.local")));
    } finally {
      multicast.close();
    }
  }
}
