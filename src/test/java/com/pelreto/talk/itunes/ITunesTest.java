/*
 * Runs an ITunes bridge for the "Party" conversation against a MediaServer, and controls it from a
 * plain Chatter peer using MITUNES messages. The peer injects packed messages with ingest. ask
 * repeats a query until a MITUNES reply shows up among the digests the Recorder collected.
 */
package com.pelreto.talk.itunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelreto.talk.Chatter;
import com.pelreto.talk.Conversation;
import com.pelreto.talk.Lan;
import com.pelreto.talk.Message;
import com.pelreto.talk.Talk;

import java.util.ArrayList;
import java.util.List;

import mediaserver.MediaServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class ITunesTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  private final Lan.Recorder peer = new Lan.Recorder();
  private final Chatter chatter = Chatter.newInstance("Peer");

  /** sends the message to the bridge until a status comes back */
  private MITUNES ask(MITUNES message) throws InterruptedException {
    // Each round clears old digests, injects the message, waits 300 ms and scans. The message is
    // resent until a reply arrives or ten seconds pass, and then null is returned.
    final byte[] data = message.pack();
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
      // Locking peer matches the Recorder's synchronized digest, so clearing and scanning never
      // overlap with a digest being added.
      synchronized (peer) {
        peer.digests.clear();
      }
      chatter.ingest(data, data.length);
      Thread.sleep(300);
      synchronized (peer) {
        for (byte[] digest : peer.digests) {
          // peek reads the ID without unpacking, so digests of other message types are skipped.
          if (Message.peek(digest) == MITUNES.ID) {
            final MITUNES status = new MITUNES();
            status.unpack(digest);
            return status;
          }
        }
      }
    }
    return null;
  }

  private static MITUNES query(int track) {
    final MITUNES message = new MITUNES();
    message.query = MITUNES.QUERY_PLAYBACK_STATUS;
    message.queryparameter = track;
    return message;
  }

  private void request(int request, int track, long time) {
    final MITUNES message = new MITUNES();
    message.request = request;
    message.requestparameter = track;
    message.statusmediatime = time;
    final byte[] data = message.pack();
    chatter.ingest(data, data.length);
  }

  @Test
  public void peersControlTheServerThroughTheBridge() throws Exception {
    final MediaServer server = new MediaServer("Jukebox", "Song-One:200000", "Song-Two:180000");
    final List<ITunesEvent> events = new ArrayList<ITunesEvent>();
    final ITunes itunes = ITunes.newInstance("Bridge");
    Conversation conversation = null;
    try {
      // Keys 1 and 2 name the two songs; any other key has no name.
      itunes.open("Party", key -> key == 1 ? "Song-One" : key == 2 ? "Song-Two" : null,
        new Lan.Memory(), event -> {
          synchronized (events) {
            events.add(event);
          }
        });
      chatter.open(peer);
      assertTrue(Lan.await(() -> peer.connected));
      conversation = Talk.discuss(chatter, "Party");
      // The bridge's first event must be an available session before any query is sent.
      assertTrue(Lan.await(() -> {
        synchronized (events) {
          return !events.isEmpty() && ((ITEVSessionEvent) events.get(0)).available;
        }
      }));
      // The peer must see another participant present before the first ask.
      assertTrue(Lan.await(() -> peer.otherPeer(chatter.getPort()) != null));

      MITUNES status = ask(query(1));
      assertNotNull(status);
      // The status starts as playing, with statusparameter 0 and Song-One's duration of 200000.
      assertEquals(MITUNES.STATUS_PLAYING, status.status);
      assertEquals(0, status.statusparameter);
      assertEquals(200000, status.statusmediaduration);

      // After asking for track 2, statusparameter must read 1 and the duration must become
      // Song-Two's 180000.
      request(MITUNES.REQUEST_PLAYBACK_ID, 2, 0);
      status = ask(query(1));
      assertEquals(1, status.statusparameter);
      assertEquals(180000, status.statusmediaduration);

      request(MITUNES.REQUEST_PLAYPAUSE, 2, 0);
      status = ask(query(1));
      assertEquals(0, status.statusparameter);

      // Playing track 2 at 30000 ms must give a media time of 150000, which is 180000 - 30000.
      request(MITUNES.REQUEST_PLAYAT, 2, 30000);
      status = ask(query(2));
      assertEquals(150000, status.statusmediatime);
    } finally {
      if (conversation != null) conversation.end();
      chatter.close();
      itunes.close();
      server.close();
    }
  }
}
