/*
 * Runs ChatterDemo against a second Chatter on the test LAN, and checks which conversation topics
 * Talk.discuss accepts. The demo test swaps System.in and System.out for a pipe and a buffer, so
 * it can both drive the demo and read what it prints. It then feeds the demo messages through the
 * second chatter and ends it with a newline.
 */
package com.pelreto.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatterDemoTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  @Test
  public void demoGreetsEchoesAndLeaves() throws Exception {
    final PipedOutputStream stdin = new PipedOutputStream();
    final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    final PrintStream out = System.out;
    // The demo reads this pipe as its standard input; the newline written near the end is what
    // makes it leave.
    System.setIn(new PipedInputStream(stdin));
    // Auto-flushing, so each printed line is already in the buffer when the awaits below poll it.
    System.setOut(new PrintStream(captured, true));
    final Lan.Recorder second = new Lan.Recorder();
    final Chatter chatter = Chatter.newInstance("Second");
    Conversation conversation = null;
    final Thread demo = new Thread(() -> ChatterDemo.main(new String[0]));
    try {
      demo.start();
      chatter.open(second);
      assertTrue(Lan.await(() -> second.connected));
      conversation = Talk.discuss(chatter, "Example");
      final int port = chatter.getPort();
      final String me = chatter.getAddress() + ":" + port;
      // The demo must greet the second chatter by that chatter's own address and port.
      assertTrue(Lan.await(() -> captured.toString().contains("HELLO   " + me)));
      // second's own entry ends in its own port, so otherPeer skips it and returns the demo's
      // address and port once the demo is seen present.
      assertTrue(Lan.await(() -> second.otherPeer(port) != null));
      final String demoPeer = second.otherPeer(port);
      assertTrue(demoPeer.startsWith(Lan.ADDRESS + ":"));

      for (int value : new int[] {42, -7}) {
        final ChatterDemo.DemoMessage message = new ChatterDemo.DemoMessage();
        message.value = value;
        final byte[] data = message.pack();
        // ingest hands the packed bytes to the chatter as if just received; the demo must then
        // print each value, the negative one included.
        chatter.ingest(data, data.length);
        assertTrue(Lan.await(() -> captured.toString().contains("EXAMPLE " + value)));
      }

      // A newline on the demo's input ends it: the second chatter must see the demo leave, and the
      // thread must finish within five seconds.
      stdin.write('\n');
      stdin.flush();
      assertTrue(Lan.await(() -> second.has("ABSENT " + demoPeer)));
      demo.join(5000);
      assertTrue(!demo.isAlive());
    } finally {
      // The console is restored first, so later output is visible even when an assertion above
      // failed.
      System.setOut(out);
      if (conversation != null) conversation.end();
      chatter.close();
    }
  }

  @Test
  public void topicRule() throws Exception {
    final Chatter chatter = Chatter.newInstance("Rule");
    // 63 characters is the longest topic accepted; one more character is refused below.
    final String longest = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
    assertEquals(63, longest.length());
    for (String topic : new String[] {"ab", longest, "a_b c-9"}) {
      final Conversation conversation = Talk.discuss(chatter, topic);
      assertNotNull(conversation);
      assertEquals(topic, conversation.getTopic());
      conversation.end();
    }
    // Refused: one character, 64 characters, null, a dot and a non-ASCII letter, while the
    // underscore and space in "a_b c-9" are accepted. Each refusal must end its message with the
    // topic, which string concatenation renders as "null" for null.
    for (String topic : new String[] {"a", longest + "x", null, "dot.ted", "caf\u00e9"}) {
      try {
        Talk.discuss(chatter, topic);
        fail("accepted " + topic);
      } catch (IllegalArgumentException e) {
        assertTrue(e.getMessage(), e.getMessage().endsWith(": " + topic));
      }
    }
  }
}
