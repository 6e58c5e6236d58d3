/*
 * Conversation over UPnP that reports itself unsupported, checks its arguments and keeps only the
 * topic.
 */
package com.pelreto.talk;

import com.pelreto.x.DBG;

final class UpnpConversation implements Conversation{

  final private String topic;

  /**
   * Always false, so callers that check it never pick this class.
   */
  static boolean isSupported() {
    // UPnP is not supported.
    return false;
  }
  UpnpConversation(final Participant chatter, final String topic)
  throws IllegalArgumentException {
    // Both arguments must be non-null; chatter is checked but not stored.
    if (null == chatter || null == topic) {
      throw new IllegalArgumentException();
    }else{
        DBG.msg("UPNPConversation " + topic);
        this.topic = topic;
      }
    }

    public final String getTopic() {
        return this.topic;
      }

    /**
     * Both attendance and end do nothing here.
     */
    public final void attendance() {

      }

  public final void end() {
      }

}
