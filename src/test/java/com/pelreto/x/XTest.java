/*
 * Tests the x utilities: Work's delayed task queue, DBG routing to a settable Logger, and the
 * Strings and HEX helpers. The Work test times tasks from one submission point. The logger test
 * puts a list-backed Logger in place and removes it again in finally.
 */
package com.pelreto.x;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLongArray;

import org.junit.Test;

public class XTest {

  @Test
  public void workRunsTasksOnlyWhenDue() throws Exception {
    final Work work = new Work("Test");
    final AtomicLongArray ranAt = new AtomicLongArray(2);
    work.open();
    try {
      final long submitted = System.currentTimeMillis();
      // The second argument delays the task by 800 ms. Its run time goes in slot 0, and the
      // undelayed task below writes slot 1.
      work.submit(() -> ranAt.set(0, System.currentTimeMillis()), 800);
      // A throwing task sits between the others, so the third task running shows that a failure
      // does not stop the worker.
      work.submit(() -> {
        throw new IllegalStateException("task fails");
      });
      work.submit(() -> ranAt.set(1, System.currentTimeMillis()));
      Thread.sleep(200);
      // At about 200 ms the delayed task has not run yet, while the undelayed one has.
      assertEquals(0, ranAt.get(0));
      assertTrue(ranAt.get(1) > 0);
      Thread.sleep(1000);
      // After about 1200 ms the delayed task has run, and no sooner than 800 ms after submission.
      assertTrue(ranAt.get(0) - submitted >= 800);
    } finally {
      work.close();
    }
  }

  @Test
  public void loggerGetsMessagesAndExceptions() {
    final List<Object> log = new ArrayList<Object>();
    DBG.setLogger(new Logger() {
      public void log(String msg) {
        log.add(msg);
      }

      public void log(Throwable t) {
        log.add(t);
      }
    });
    final Exception boom = new Exception("boom");
    try {
      DBG.msg("hello");
      DBG.msg(boom);
      // A null String is expected to reach the logger as the text "null".
      DBG.msg((String) null);
    } finally {
      // Resetting to null keeps later messages, such as "unheard", out of this list and out of
      // other tests.
      DBG.setLogger(null);
    }
    DBG.msg("unheard");
    assertEquals(List.of("hello", boom, "null"), log);
  }

  @Test
  public void stringsAndHex() {
    // Empty pieces are dropped, so ",a,,b," gives {"a", "b"}, and null gives an empty array.
    assertArrayEquals(new String[] {"a", "b"}, Strings.split(",a,,b,", ','));
    assertArrayEquals(new String[0], Strings.split(null, ','));
    // Each byte becomes two upper-case digits, keeping leading zeros: 0 gives "00" and 0xAB gives
    // "AB".
    assertEquals("00AB7F", HEX.toHex(new byte[] {0, (byte) 0xAB, 0x7F}));
    // Digits are read in pairs: 6D 73 74 74 gives "mstt". The one-digit "0" comes back unchanged,
    // while the three-digit "6D7" gives "".
    assertEquals("mstt", HEX.toASCII("6D737474"));
    assertEquals("0", HEX.toASCII("0"));
    assertEquals("", HEX.toASCII("6D7"));
  }
}
