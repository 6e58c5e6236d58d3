/*
 * Round-trips each message type through pack, Message.peek and unpack, and checks that every field
 * set comes back, including values past 32 bits, negative values and floats. The second test
 * checks FlingMessage URLs, MediaMessage's float-to-int scaling and its range, and the 512-byte
 * ceiling on a packed message.
 */
package com.pelreto.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelreto.talk.itunes.MITUNES;
import com.pelreto.talk.messages.FlingMessage;
import com.pelreto.talk.messages.MediaMessage;
import com.pelreto.talk.messages.PlayMediaMessage;
import com.pelreto.talk.messages.PlaybackStatusMessage;
import com.pelreto.talk.messages.RemoteKeyMessage;
import com.pelreto.talk.messages.SetMediaPropertyMessage;
import com.pelreto.talk.messages.SetMediaStreamsMessage;

import org.junit.Test;

public class MessageTest {

  /** packs out, checks its ID by peek, and unpacks it into in */
  private static <T extends Message> T trip(Message out, T in) {
    final byte[] data = out.pack();
    // peek reads the ID straight from the packed bytes, with no unpack, so the ID must already be
    // at the place peek reads it from.
    assertEquals(out.getID(), Message.peek(data));
    in.unpack(data);
    // After unpacking, in must report the same ID that out was packed with.
    assertEquals(out.getID(), in.getID());
    return in;
  }

  /** a message with no payload of its own */
  private static final class Blank extends Message {
    /**
     * With nothing written, pack still gives capacity plus 4 bytes: 508 packs to 512, as
     * urlsScalesAndCapacity checks.
     */
    Blank(int capacity) {
      super(capacity);
    }

    protected void write() {}

    protected void read() {}
  }

  /** a property message of its own type, as its subclasses make them */
  private static SetMediaPropertyMessage property() {
    // Both ends of a property round trip come from here, so they share the same constructor
    // arguments and trip's ID checks compare like with like.
    return new SetMediaPropertyMessage(null, 50100) {};
  }

  @Test
  public void everyMessageSurvivesTheWire() {
    final PING ping = new PING();
    ping.setFromAddress(0x0A4D0001L);
    ping.setFromPort(5000);
    // A negative extra checks that the sign survives the trip.
    ping.setExtra(-3);
    final PING ping2 = trip(ping, new PING());
    assertEquals(0x0A4D0001L, ping2.getFromAddress());
    assertEquals(5000, ping2.getFromPort());
    assertEquals(-3, ping2.getExtra());

    final MITUNES itunes = new MITUNES();
    itunes.query = MITUNES.QUERY_PLAYBACK_STATUS;
    itunes.requestparameter = 2;
    // 2^33 needs more than 32 bits, so a field cut down to an int would lose it.
    itunes.statusmediaduration = 1L << 33;
    final MITUNES itunes2 = trip(itunes, new MITUNES());
    assertEquals(MITUNES.QUERY_PLAYBACK_STATUS, itunes2.query);
    assertEquals(2, itunes2.requestparameter);
    assertEquals(1L << 33, itunes2.statusmediaduration);

    final FlingMessage fling = new FlingMessage();
    fling.setServerAddress(0x0A4D0009L);
    fling.setServerPort(8443);
    fling.setProtocol(FlingMessage.HTTPS);
    fling.setMimeType(7);
    fling.setFromPort(4000);
    final FlingMessage fling2 = trip(fling, new FlingMessage());
    assertEquals(0x0A4D0009L, fling2.getServerAddress());
    assertEquals(8443, fling2.getServerPort());
    assertEquals(7, fling2.getMimeType());
    assertEquals(4000, fling2.getFromPort());
    // The timestamp is never set here, yet it must come back positive.
    assertTrue(fling2.getTimeStamp() > 0);

    final PlayMediaMessage play = new PlayMediaMessage();
    play.setPlaylistId(3);
    // 9,000,000,000 is past Integer.MAX_VALUE, so endNanos must travel in full as a long.
    play.setEndNanos(9000000000L);
    play.setSubtitleDisplay(true);
    play.setGain(0.5f);
    play.setStartMark(12);
    final PlayMediaMessage play2 = trip(play, new PlayMediaMessage());
    assertEquals(3, play2.getPlaylistId());
    assertEquals(9000000000L, play2.getEndNanos());
    assertTrue(play2.isSubtitleDisplay());
    assertEquals(0.5f, play2.getGain(), 0.0001f);
    assertEquals(12, play2.getStartMark());

    final PlaybackStatusMessage status = new PlaybackStatusMessage();
    status.setMediaTimeNanos(77L);
    status.setRate(1.25f);
    // 5,000,000,000 is also past 32 bits, for the same reason.
    status.setMediaDuration(5000000000L);
    status.setFlags(4);
    final PlaybackStatusMessage status2 = trip(status, new PlaybackStatusMessage());
    assertEquals(77L, status2.getMediaTimeNanos());
    assertEquals(1.25f, status2.getRate(), 0.0001f);
    assertEquals(5000000000L, status2.getMediaDuration());
    assertEquals(4, status2.getFlags());

    final RemoteKeyMessage key = new RemoteKeyMessage();
    key.setKeyCode(RemoteKeyMessage.REMOTE_CODE_NEXT);
    key.setKeyIdiom(RemoteKeyMessage.REMOTE_IDIOM_PRESSED);
    final RemoteKeyMessage key2 = trip(key, new RemoteKeyMessage());
    assertEquals(RemoteKeyMessage.REMOTE_CODE_NEXT, key2.getKeyCode());
    assertEquals(RemoteKeyMessage.REMOTE_IDIOM_PRESSED, key2.getKeyIdiom());

    final SetMediaStreamsMessage streams = new SetMediaStreamsMessage();
    streams.setAudioStreamId(2);
    // -1 checks that a negative stream ID survives.
    streams.setSubtitleStreamId(-1);
    final SetMediaStreamsMessage streams2 = trip(streams, new SetMediaStreamsMessage());
    assertEquals(2, streams2.getAudioStreamId());
    assertEquals(-1, streams2.getSubtitleStreamId());

    final SetMediaPropertyMessage property = property();
    property.setProperty(SetMediaPropertyMessage.TIME);
    // 123456789012 is past int range; the float beside it is negative.
    property.setLValue(123456789012L);
    property.setFValue(-2.5f);
    final SetMediaPropertyMessage property2 = trip(property, property());
    assertEquals(SetMediaPropertyMessage.TIME, property2.getProperty());
    assertEquals(123456789012L, property2.getLValue());
    assertEquals(-2.5f, property2.getFValue(), 0.0001f);
  }

  @Test
  public void urlsScalesAndCapacity() throws Exception {
    final FlingMessage fling = new FlingMessage();
    fling.setServerAddress(0x0A4D0009L);
    fling.setServerPort(8080);
    fling.setProtocol(FlingMessage.HTTP);
    // The host is written as a dotted IPv4 address, the scheme follows the protocol, and no path
    // is added.
    assertEquals("http://10.77.0.9:8080", fling.getURL().toString());
    fling.setProtocol(FlingMessage.HTTPS);
    assertEquals("https://10.77.0.9:8080", fling.getURL().toString());

    // The scale is 10000: 1.5 gives 15000 and -0.25 gives -2500.
    assertEquals(15000, MediaMessage.scaleFTOI(1.5f));
    assertEquals(-2500, MediaMessage.scaleFTOI(-0.25f));
    // 214749 × 10000 = 2,147,490,000, just past Integer.MAX_VALUE (2,147,483,647), and its
    // negative is past MIN_VALUE. Both must throw rather than wrap.
    for (float bad : new float[] {214749f, -214749f}) {
      try {
        MediaMessage.scaleFTOI(bad);
        fail("scaled " + bad);
      } catch (IllegalArgumentException e) {
        // expected
      }
    }

    // 508 bytes of capacity pack to 512, so 509 would make 513, and the constructor must refuse
    // it.
    assertEquals(512, new Blank(508).pack().length);
    try {
      new Blank(509);
      fail("made a message over 512 bytes");
    } catch (IllegalArgumentException e) {
      // expected
    }
  }
}
