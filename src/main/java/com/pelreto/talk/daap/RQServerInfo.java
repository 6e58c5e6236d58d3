/*
 * Request subclass with an empty constructor and an invoke that performs no work.
 */
package com.pelreto.talk.daap;

import java.io.IOException;

public class RQServerInfo extends Request {

  
  RQServerInfo() {
  }

  
  public void invoke() throws IOException {
  }

  
}
