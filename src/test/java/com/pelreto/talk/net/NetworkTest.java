/*
 * Tests Network's LAN address lookup and the IPV4 and IPV6 address helpers. The first test opens
 * Network and compares the local address it finds with Lan.ADDRESS. The second checks conversions
 * between dotted and numeric IPv4 forms, rejection of malformed input and the IPv6 any and
 * loopback checks.
 */
package com.pelreto.talk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.wifi.WifiManager;
import com.pelreto.talk.Lan;

import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  @Test
  public void findsTheLanAddressOverMulticast() {
    Network.open(new WifiManager(), true);
    try {
      assertEquals(Lan.ADDRESS, Network.getLocalAddress().getHostAddress());
    } finally {
      // Closing in finally keeps a failed assertion from leaving Network open for later tests.
      Network.close();
    }
  }

  @Test
  public void addressRules() throws Exception {
    // Each octet fills 8 bits: 10·2^24 + 77·2^16 + 0·2^8 + 1 = 172818433 = 0x0A4D0001.
    assertEquals(0x0A4D0001L, IPV4.getDecimalValue("10.77.0.1"));
    // 2^32 − 1 does not fit in an int, which is why the numeric value is a long.
    assertEquals(4294967295L, IPV4.getDecimalValue("255.255.255.255"));
    assertEquals("10.77.0.1", IPV4.getDOTValue(0x0A4D0001L));
    assertEquals("255.255.255.255", IPV4.getDOTValue(4294967295L));
    // Three octets, a non-numeric octet and the empty string must each throw
    // IllegalArgumentException.
    for (String bad : new String[] {"10.77.0", "10.x.0.1", ""}) {
      try {
        IPV4.getDecimalValue(bad);
        fail("accepted " + bad);
      } catch (IllegalArgumentException e) {
        // expected
      }
    }
    assertTrue(IPV6.isAnyAddress(InetAddress.getByName("::")));
    assertTrue(IPV6.isLoopbackAddress(InetAddress.getByName("::1")));
    assertFalse(IPV6.isLoopbackAddress(InetAddress.getByName("::2")));
    assertFalse(IPV6.isAnyAddress(InetAddress.getByName("0.0.0.0")));
  }
}
