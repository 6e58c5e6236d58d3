/*
 * A joined topic that can report attendance and be ended.
 */
package com.pelreto.talk;

public interface Conversation {
  
  void attendance();
  
  void end();

  String getTopic();

}
