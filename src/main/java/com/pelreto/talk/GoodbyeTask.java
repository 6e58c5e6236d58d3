/*
 * A ServiceAdvertiser for a topic and endpoint, with announce cleared.
 */
package com.pelreto.talk;

final class GoodbyeTask extends ServiceAdvertiser {

  GoodbyeTask(final String topic, final String localhost, final int port) {
    super(topic, localhost, port);
    announce = false;
  }
  
}
