package com.pelreto.talk.daap;

import static org.junit.Assert.assertTrue;

import com.pelreto.talk.Lan;
import com.pelreto.x.DBG;
import com.pelreto.x.Logger;

import java.util.ArrayList;
import java.util.List;

import mediaserver.MediaServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContentCodesTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  @Test
  public void logsTheCodesTheServerServes() throws Exception {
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
      DBG.setLogger(null);
      server.close();
    }
    assertTrue(log.toString(), log.contains("mstt dmap.status 5"));
    assertTrue(log.toString(), log.contains("cmst dmcp.playstatus 12"));
    assertTrue(log.toString(), log.contains("mper dmap.persistentid 7"));
  }
}
