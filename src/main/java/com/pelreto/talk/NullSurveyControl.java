/*
 * A SurveyControl whose start and stop calls do nothing.
 */
package com.pelreto.talk;

final class NullSurveyControl implements SurveyControl {

  public final void start() {
  }

  public final void stop() {
  }

}
