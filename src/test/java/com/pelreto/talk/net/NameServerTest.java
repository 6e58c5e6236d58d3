/*
 * Checks the NameServer over UDP port 137 on this machine. Each test runs the server on a thread
 * of its own and sends name queries built with the Packet helpers. It checks the reply's opcode,
 * the name echoed in it and the four address bytes at offset 58. Closing the server must end its
 * thread.
 */
package com.pelreto.talk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.pelreto.talk.Lan;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class NameServerTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  /** asks the server on this machine for the name; null when no answer comes */
  private static byte[] ask(String name) throws Exception {
    // 64 bytes leave room for the header and the encoded name. Only the length returned by
    // setAnswerName is sent, not the whole buffer.
    final byte[] query = new byte[64];
    Packet.setOpcodeAndFlags(query, Packet.NAME_QUERY_OPCODE, Packet.FLAG_RECURSDES);
    Packet.setQuestionCount(query, 1);
    // The name is padded with spaces to 15 characters plus a NUL, 16 in all: "RIO" becomes "RIO",
    // 12 spaces and "\0".
    final int length = Packet.setAnswerName(query, String.format("%-15s\0", name), 0x20, 0x01);
    try (DatagramSocket socket = new DatagramSocket()) {
      // After 1.5 s of silence the receive throws SocketTimeoutException and ask returns null,
      // which is how an unanswered name shows up.
      socket.setSoTimeout(1500);
      socket.send(new DatagramPacket(query, length, InetAddress.getByName(Lan.ADDRESS), 137));
      final DatagramPacket reply = new DatagramPacket(new byte[128], 128);
      socket.receive(reply);
      // The copy trims the 128-byte buffer to the bytes actually received.
      return Arrays.copyOf(reply.getData(), reply.getLength());
    } catch (SocketTimeoutException e) {
      return null;
    }
  }

  @Test
  public void answersItsNamesWithTheGivenAddress() throws Exception {
    final InetAddress given = InetAddress.getByAddress(new byte[] {10, 77, 0, 42});
    final NameServer server = new NameServer(new String[] {"RIO", "POSTCARD"}, new InetAddress[] {given});
    final Thread thread = new Thread(server);
    thread.start();
    try {
      // The pause gives the server thread time to bind its socket before the first query is sent.
      Thread.sleep(300);
      for (String name : new String[] {"RIO", "POSTCARD"}) {
        final byte[] reply = ask(name);
        assertEquals(Packet.NAME_RESPONSE_OPCODE, Packet.getOpcode(reply));
        assertEquals(String.format("%-15s\0", name), Packet.getQuestionName(reply));
        assertArrayEquals(given.getAddress(), Arrays.copyOfRange(reply, 58, 62));
      }
      if (ask("NOBODY") != null) {
        fail("answered an unknown name");
      }
    } finally {
      server.close();
    }
    // The join is bounded so that a server that ignores close fails the assertion instead of
    // blocking the test.
    thread.join(2000);
    assertFalse(thread.isAlive());
  }

  @Test
  public void answersItsOwnNameWithThisHostsAddress() throws Exception {
    final NameServer server = new NameServer("SELF");
    final Thread thread = new Thread(server);
    thread.start();
    try {
      Thread.sleep(300);
      final byte[] reply = ask("SELF");
      assertNotNull(reply);
      // With only a name given, the server is expected to answer with this host's LAN address,
      // Lan.ADDRESS.
      assertArrayEquals(InetAddress.getByName(Lan.ADDRESS).getAddress(), Arrays.copyOfRange(reply, 58, 62));
    } finally {
      server.close();
    }
    thread.join(2000);
  }
}
