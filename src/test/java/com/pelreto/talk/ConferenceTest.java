/*
 * Checks that Conference.survey reports a topic a local chatter is discussing, and that a survey
 * cancelled straight after it starts reports nothing within a second and a half.
 */
package com.pelreto.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConferenceTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  @Test
  public void surveyFindsTopicsAndCancelStopsIt() throws Exception {
    final Lan.Recorder recorder = new Lan.Recorder();
    final Chatter chatter = Chatter.newInstance("Lobbyist");
    // Synchronized because the survey's handler adds to it while this thread's awaits read it.
    final List<String> topics = Collections.synchronizedList(new ArrayList<String>());
    Conversation conversation = null;
    try {
      chatter.open(recorder);
      assertTrue(Lan.await(() -> recorder.connected));
      conversation = Talk.discuss(chatter, "Lobby");
      // The chatter must see itself present, so the conversation is running before the survey
      // starts.
      assertTrue(Lan.await(() -> recorder.has("PRESENT " + chatter.getAddress() + ":" + chatter.getPort())));

      Conference.survey(topics::add);
      assertTrue(Lan.await(() -> topics.contains("Lobby")));
      Conference.cancel();

      topics.clear();
      Conference.survey(topics::add);
      Conference.cancel();
      // Long enough for a survey still running to have reported "Lobby".
      Thread.sleep(1500);
      assertEquals(Collections.emptyList(), topics);
    } finally {
      if (conversation != null) conversation.end();
      chatter.close();
    }
  }
}
