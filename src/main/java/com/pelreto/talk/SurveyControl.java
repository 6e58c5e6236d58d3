/*
 * The start and stop contract that MdnsSurvey and NullSurveyControl implement.
 */
package com.pelreto.talk;

interface SurveyControl {

  void start();
  
  void stop();
  
}
