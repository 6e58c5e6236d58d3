package com.pelreto.talk;

import static org.junit.Assert.assertNotNull;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the LAN stand-in check, waiting for a condition, and a ChatterHandler that
 * records what it is told.
 */
public final class Lan {

  /** The address that stubs/lan gives this machine inside its namespace. */
  public static final String ADDRESS = "10.77.0.1";

  /** Fails unless running inside stubs/lan, so no test sends traffic on the machine's network. */
  public static void check() throws Exception {
    assertNotNull("run the tests through stubs/lan",
      NetworkInterface.getByInetAddress(InetAddress.getByName(ADDRESS)));
  }

  /** Waits up to ten seconds for the condition. */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(50);
    }
    return condition.getAsBoolean();
  }

  /** Records attendance as "PRESENT host:port" or "ABSENT host:port" and each digest. */
  public static class Recorder implements ChatterHandler {
    public final List<String> attendance = new ArrayList<String>();
    public final List<byte[]> digests = new ArrayList<byte[]>();
    public volatile boolean connected;

    public void connection(int status) {
      connected |= status == CONNECTION_CONNECTED;
    }

    public synchronized void attendance(String peerAddress, int peerPort, int type) {
      String kind = type == Participant.ACKNOWLEDGE_PRESENT ? "PRESENT " : "ABSENT ";
      attendance.add(kind + peerAddress + ":" + peerPort);
    }

    public synchronized void digest(byte[] buffer, int messageLength) {
      digests.add(java.util.Arrays.copyOf(buffer, messageLength));
    }

    public synchronized boolean has(String entry) {
      return attendance.contains(entry);
    }

    /** the first peer marked present that is not the given own port */
    public synchronized String otherPeer(int ownPort) {
      for (String entry : attendance) {
        if (entry.startsWith("PRESENT ") && !entry.endsWith(":" + ownPort)) {
          return entry.substring("PRESENT ".length());
        }
      }
      return null;
    }
  }

  /** A Persistent kept in memory. */
  public static class Memory implements com.pelreto.x.Persistent {
    public final java.util.Map<String, String> values = new java.util.HashMap<String, String>();

    public void store(String key, String value) {
      values.put(key, value);
    }

    public String retrieve(String key) {
      return values.get(key);
    }

    public void clear() {
      values.clear();
    }
  }

  private Lan() {}
}
