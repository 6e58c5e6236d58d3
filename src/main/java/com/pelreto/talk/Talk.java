/*
 * Entry point that checks a topic name and then opens a multicast conversation for a participant.
 */
package com.pelreto.talk;

import com.pelreto.x.DBG;

import java.io.IOException;

/**
 * Factory for creating Conversation within a Conference.
 *
 *
 */
public class Talk {

  public final static String VERSION            = "2.008X";

  // Max message length 512 bytes
  public final static int MAX_MESSAGE_LENGTH = 512;


  // mDNS service type.
  private static String serviceType = "_jargon-talk._tcp.local";


  private final static char[] validTopicChars =
  
    "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_ ".toCharArray();

  /**
   * Create a conversation with peers on topic.
   */

  public static Conversation discuss(final Participant talker, final String topic) throws IOException, IllegalArgumentException {
    // Validation comes first, so no conversation is created and nothing is logged for a bad topic.
    if (isValidTopic(topic) == false) {
      throw new IllegalArgumentException("INVALID TOPIC NAME: " + topic);
    }else{
     DBG.msg("JARGON-TALK V" + VERSION);
     DBG.out(topic);
        return new MulticastConversation(talker, topic);
      }
    }

    private static boolean isValidTopic(final String topic) {
      // Length 2 to 63. "a" is too short; a null topic is rejected here before toCharArray.
      if (topic == null || topic.length() < 2 || topic.length() > 63) {
        return false;
      }else{
          final char[] topicChars = topic.toCharArray();
          for (int i = 0; i < topicChars.length; i++) {
            final char topicChar = topicChars[i];
            // Letters, digits, hyphen, underscore and space only: "My-Topic_1" passes, while "x.y"
            // fails at the '.'.
            if (false == containsChar(validTopicChars, topicChar)) {
              return false;
            }
          }
        }
        return true;
  }

  private static boolean containsChar(final char[] chars, final char c) {
    // Linear scan; a null array yields false.
    for (int i = 0; chars != null && i < chars.length; i++) {
      if (c == chars[i]) return true;
    }
      return false;
  }

  /**
   * I am a framework class.  Never instantiate me.
   */
  private Talk() {}

}
