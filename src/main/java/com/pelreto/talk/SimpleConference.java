package com.pelreto.talk;

/**
 * The most simple form of a conference.
 *
 */

final class SimpleConference extends Conference
{
  /**
   * Adds nothing to Conference; equality and hashing stay name-based.
   */
  SimpleConference(final String name)
  {
    super(name);
  }

}
