package com.pelreto.talk;

import java.util.LinkedList;
import java.util.List;

/**
 * A place in the cloud that conversations take place.
 *
 */
public abstract class Conference {

  public static Conference newInstance(final String name) {
    return new SimpleConference(name);
  }

  /**
   * Guarded by its own monitor; holds the surveys started by survey() until cancel() stops and
   * removes them.
   */
  private final static List pendingSurveys = new LinkedList();

  public final String name;

  Conference(final String name) {
    // Concatenating with an empty string turns a null name into the text "null", so equals and
    // hashCode never see null.
    this.name = "" + name;
  }

  public static void survey(final ConferenceHandler handler) {
    final SurveyControl mdns_survey = new MdnsSurvey(handler);
    final SurveyControl null_survey = new NullSurveyControl();
    // Cancel any surveys already running
    cancel();
    synchronized (pendingSurveys) {
      pendingSurveys.add(mdns_survey);      
      pendingSurveys.add(null_survey);
    }
    // Start surveys
    mdns_survey.start();
    null_survey.start();
  }


  public static void cancel() {
    // Empty array used as the toArray type
    final SurveyControl[] empty = new SurveyControl[0];
    final SurveyControl[] surveys;

    // Synchronized
    synchronized (pendingSurveys) {
      surveys =
        (SurveyControl[])pendingSurveys.toArray(empty);
      // The list is copied and cleared under the lock, and stop() runs after the lock is released.
      pendingSurveys.clear();
    }

    // Cancel all surveys
    for (int i = 0; surveys != null && i < surveys.length; ++i) {
      final SurveyControl survey = surveys[i];
      if (survey != null) {
        survey.stop();
      }
    }
  }


  /**
   * Equality and the hash both depend only on name, so two conferences with the same name are
   * interchangeable keys.
   */
  public boolean equals(Object o) {
    if (o instanceof Conference) {
      final Conference conference = (Conference)o;
      return this.name.equals(conference.name);
    }
    return false;
  }


  public int hashCode() {
    return this.name.hashCode();
  }

}
