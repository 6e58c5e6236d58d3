/*
 * Drives a Remote against local MediaServer instances. It must find and pair with both libraries,
 * list items, and play, pause and seek. It must also store its pairings and services, so that a
 * second Remote with the same store logs in again without new pairings. The second test checks
 * that a login with an unpaired GUID gets session 0, and that a server closed under an open
 * session is reported as lost. Events is the RemoteHandler that collects everything the Remote
 * reports.
 */
package com.pelreto.talk.dacp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelreto.talk.Lan;
import com.pelreto.talk.daap.RQLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import mediaserver.MediaServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  /** Collects the remote's events. */
  static class Events implements RemoteHandler {
    final List<RemoteEvent> events = new ArrayList<RemoteEvent>();

    public synchronized void handle(RemoteEvent event) {
      events.add(event);
    }

    /**
     * Synchronized with handle, so the scan never runs while an event is being added.
     */
    synchronized <T> List<T> all(Class<T> type) {
      final List<T> found = new ArrayList<T>();
      for (RemoteEvent event : events) {
        if (type.isInstance(event)) found.add(type.cast(event));
      }
      return found;
    }

    <T> T last(Class<T> type) {
      final List<T> found = all(type);
      return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** the first event of the type that passes, waiting for it */
    <T> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
      final List<T> hit = new ArrayList<T>();
      Lan.await(() -> {
        for (T event : all(type)) {
          if (test.test(event)) return hit.add(event);
        }
        return false;
      });
      assertEquals(type.getSimpleName(), 1, hit.size());
      return hit.get(0);
    }
  }

  @Test
  public void pairsControlsAndRemembersTheServer() throws Exception {
    final MediaServer server = new MediaServer("Library", "Track-One:200000", "Track Two:180000");
    final MediaServer attic = new MediaServer("Attic", "Old:1000");
    final Lan.Memory store = new Lan.Memory();
    final Events events = new Events();
    Remote remote = Remote.newInstance("Tester");
    try {
      remote.open(store, events);
      // Databases are told apart by name; Library's session and database IDs are used for every
      // call below.
      final REVDatabaseEvent library = events.await(REVDatabaseEvent.class, e -> "Library".equals(e.databaseName));
      final int session = library.sessionID;
      final int database = library.databaseID;
      events.await(REVDatabaseEvent.class, e -> "Attic".equals(e.databaseName));

      remote.queryDatabase(session, database);
      // Items are read without waiting, so queryDatabase must have delivered them by the time it
      // returns; the same holds for each queryPlaybackStatus below.
      final List<REVItemEvent> items = events.all(REVItemEvent.class);
      assertEquals(2, items.size());
      assertEquals("Track-One", items.get(0).itemName);
      assertEquals("Track Two", items.get(1).itemName);

      remote.queryPlaybackStatus(session, database);
      // Nothing has been played yet, but the status already carries the first track's length,
      // 200000.
      assertEquals(REVPlaybackEvent.STATUS_PAUSED, events.last(REVPlaybackEvent.class).status);
      assertEquals(200000, events.last(REVPlaybackEvent.class).tracklengthms);

      remote.requestPlayItem(session, database, "Track Two");
      remote.queryPlaybackStatus(session, database);
      assertEquals(REVPlaybackEvent.STATUS_PLAYING, events.last(REVPlaybackEvent.class).status);
      assertEquals(180000, events.last(REVPlaybackEvent.class).tracklengthms);

      // Pausing soon after Track Two (180000 ms) starts leaves more than 120000 ms to play.
      remote.requestPlayPause(session, database);
      remote.queryPlaybackStatus(session, database);
      final REVPlaybackEvent paused = events.last(REVPlaybackEvent.class);
      assertEquals(REVPlaybackEvent.STATUS_PAUSED, paused.status);
      assertTrue(paused.trackremainingms > 120000);

      // Seeking to 60000 ms in the 180000 ms track leaves 180000 - 60000 = 120000 ms.
      remote.requestPlayingTime(session, database, 60000);
      remote.queryPlaybackStatus(session, database);
      assertEquals(120000, events.last(REVPlaybackEvent.class).trackremainingms);

      remote.close();
      // Two servers were paired, so a GUID and a four-digit pairing code are stored under indexes
      // 0 and 1. Library's index is looked up rather than assumed.
      for (int i = 0; i < 2; i++) {
        assertNotNull(store.retrieve("pair.guid." + i));
        assertTrue(store.retrieve("pair.pairingcode." + i).matches("\\d{4}"));
      }
      final int index = "Library".equals(store.retrieve("service.name.0")) ? 0 : 1;
      assertEquals(server.getPort() + "", store.retrieve("service.port." + index));

      // both pairings and services come back, so neither server pairs again
      final Events again = new Events();
      remote = Remote.newInstance("Tester");
      remote.open(store, again);
      // The second Remote must get a new session while each server still counts one pairing, so
      // the stored pairings were used again.
      assertTrue(again.await(REVDatabaseEvent.class, e -> "Library".equals(e.databaseName)).sessionID != session);
      again.await(REVDatabaseEvent.class, e -> "Attic".equals(e.databaseName));
      assertEquals(1, server.pairings());
      assertEquals(1, attic.pairings());
    } finally {
      // This may be the second Remote; the first was already closed above.
      remote.close();
      server.close();
      attic.close();
    }
  }

  @Test
  public void refusedLoginAndLostServer() throws Exception {
    final MediaServer server = new MediaServer("Shelf", "Only:1000");
    final Events events = new Events();
    final Remote remote = Remote.newInstance("Loser");
    try {
      // This GUID was never paired with the server, so the login must fail with session ID 0.
      final RQLogin login = new RQLogin(server.getAddress(), server.getPort(), "0123456789ABCDEF");
      login.invoke();
      assertEquals(0, login.getSessionID());

      remote.open(new Lan.Memory(), events);
      final int session = events.await(REVSessionEvent.class, e -> e.available).sessionID;
      // The server is closed under the live session; the next query must report that same session
      // as unavailable.
      server.close();
      remote.queryPlaybackStatus(session, 1);
      final REVSessionEvent lost = events.last(REVSessionEvent.class);
      assertEquals(session, lost.sessionID);
      assertTrue(!lost.available);
    } finally {
      remote.close();
    }
  }
}
