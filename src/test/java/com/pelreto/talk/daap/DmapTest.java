/*
 * Checks the dmap parser against bytes built by MediaServer's tag helpers, the RQQuery.meta key
 * lookup, and the content codes that an RQContentCodes request logs through DBG. Tags registered
 * with a type are read as lists or numbers of that type. An unregistered tag keeps its raw bytes.
 */
package com.pelreto.talk.daap;

import static mediaserver.MediaServer.tag;
import static mediaserver.MediaServer.text;
import static mediaserver.MediaServer.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreto.talk.Lan;
import com.pelreto.x.DBG;
import com.pelreto.x.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediaserver.MediaServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class DmapTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  @Test
  public void parsesNestedTypedAndUnknownEntries() {
    final TagRegistry tags = new TagRegistry();
    tags.register("outr", 2);
    tags.register("innr", 2);
    tags.register("abyt", 3);
    tags.register("ashr", 4);
    tags.register("aint", 5);
    tags.register("alng", 6);
    tags.register("astr", 7);
    // Each number is written in exactly the width its type reads: 1 byte for abyt, 2 for ashr, 4
    // for aint and 8 for alng. 70000 would not fit a short, and 2^40 would not fit an int.
    final DmapContainer dmap = new DmapContainer(tag("outr",
      tag("abyt", value(-2, 1)), tag("ashr", value(300, 2)), tag("aint", value(70000, 4)),
      tag("alng", value(1L << 40, 8)), tag("astr", text("Track")), tag("what", value(7, 3)),
      tag("innr", tag("aint", value(1, 4))), tag("innr", tag("aint", value(2, 4)))));
    dmap.parse(tags);

    // root holds the top tag; outr has type 2, so its value is itself a DmapList.
    final DmapList outer = (DmapList) dmap.root.getValue("outr");
    assertEquals(-2, outer.getByte("abyt", (byte) 0));
    assertEquals(300, outer.getShort("ashr", (short) 0));
    assertEquals(70000, outer.getInt("aint", 0));
    assertEquals(1L << 40, outer.getLong("alng", 0));
    assertEquals("Track", outer.getValue("astr"));
    // "what" is unregistered, so its 3 bytes come back as written, 7 with its high bytes first.
    assertArrayEquals(new byte[] {0, 0, 7}, (byte[]) outer.getValue("what"));
    // Two innr entries under one parent: getAllValues keeps both in order, and the second holds
    // aint 2.
    final Object[] inner = outer.getAllValues("innr");
    assertEquals(2, inner.length);
    assertEquals(2, ((DmapList) inner[1]).getInt("aint", 0));
  }

  @Test
  public void metaMatchesWholeSegments() {
    // "com.app" is a prefix of "com.apple" yet matches nothing; only whole dot-separated segments
    // count.
    assertEquals("", RQQuery.meta("com.app"));
    assertEquals("", RQQuery.meta("nothing"));
    assertTrue(RQQuery.meta("com.apple").startsWith("com.apple.itunes.is-podcast-playlist,"));
    final List<String> dmap = Arrays.asList(RQQuery.meta("dmap").split(","));
    // The dmap list holds dmap.itemname twice, and every key in it is under dmap.
    assertEquals(2, dmap.stream().filter("dmap.itemname"::equals).count());
    assertTrue(dmap.stream().allMatch(key -> key.startsWith("dmap.")));
  }

  @Test
  public void logsTheContentCodesTheServerServes() throws Exception {
    final List<String> log = new ArrayList<String>();
    final MediaServer server = new MediaServer("Codes");
    DBG.setLogger(new Logger() {
      public synchronized void log(String msg) {
        log.add(msg);
      }

      public void log(Throwable t) {
        log.add(t.toString());
      }
    });
    try {
      new RQContentCodes(server.getAddress(), server.getPort()).invoke();
    } finally {
      // The logger is removed and the server closed before the assertions, so a failure leaves no
      // logger installed.
      DBG.setLogger(null);
      server.close();
    }
    // Each served code is logged as "code name type"; mstt has type 5, which TagDefinition reads
    // as an int.
    assertTrue(log.toString(), log.contains("mstt dmap.status 5"));
    assertTrue(log.toString(), log.contains("cmst dmcp.playstatus 12"));
  }
}
