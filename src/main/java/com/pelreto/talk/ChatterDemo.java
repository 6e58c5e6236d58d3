/*
 * Demo that opens a chatter named "Example" with itself as handler and, on the first connected
 * callback, joins the "Example" topic through Talk.discuss. Attendance events are printed as HELLO
 * or GOODBYE, and incoming buffers are decoded by their leading ID, handling only DemoMessage. The
 * conversation field is shared between callbacks and disconnect, so it is read and swapped only
 * inside synchronized(this), while the calls on it happen outside the lock. runDemo keeps things
 * running until one byte arrives on standard input, then ends the conversation and closes the
 * chatter.
 */
package com.pelreto.talk;

import java.io.IOException;

/**
 * Demo
 *
 */
final class ChatterDemo implements ChatterHandler {

  // Our conversation.
  private Conversation conversation;

  /**
   * Built when the demo is constructed, so open can be called right after new ChatterDemo().
   */
  private final Chatter chatter = Chatter.newInstance("Example");

  /* ******************************************************************* *
                        P R I V A T E  M E T H O D S
    * ******************************************************************* */

  private void openChatter() {
    try {
      // An IOException is only printed, so the demo goes on with a chatter that never connected.
      chatter.open(this);
    } catch (final IOException e) {
      e.printStackTrace();
    }

  }
  private void sendMessage(final int value) {
    final DemoMessage message = new DemoMessage();
    message.value = value;
    // pack returns the whole 68-byte buffer (4 ID bytes plus 64 of capacity), and the full length
    // is sent even though only 8 bytes hold data.
    final byte[] data = message.pack();
    chatter.ingest(data, data.length);
  }

  /* ******************************************************************* *
                  I M P L E M E N T S   C H A T T E R H A N D L E R
    * ******************************************************************* */

  public final void connection(final int status) {
    try {
      // Only CONNECTED is acted on; CONNECTION_DISCONNECTED and any other status fall through with
      // no effect.
      switch (status) {
        case ChatterHandler.CONNECTION_CONNECTED:{
                                                   Conversation conversationComplete = null;
                                                   synchronized (this) {
                                                     conversationComplete = this.conversation;
                                                   }
                                                   // A conversation is joined only when none is held
                                                   // yet, so a repeated connected callback keeps the
                                                   // one already held.
                                                   if (null == conversationComplete) {

                                                       // join discussion
                                                       final Conversation talking;
                                                     // Called outside the lock. IOException or
                                                     // IllegalArgumentException from discuss reaches the
                                                     // catch below and is only printed.
                                                     talking =
                                                   Talk.discuss(chatter, "Example");
                                                     // assign conv
                                                     synchronized (this) {
                                                       this.conversation = talking;
                                                     }
                                                   }
                                                 }
                                                 break;
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public final void attendance(
    final String peerAddress, final int peerPort, final int type) {
      // Types other than PRESENT and ABSENT are ignored.
      switch (type) {
      case Participant.ACKNOWLEDGE_PRESENT:
                 System.out.println("HELLO   " + peerAddress + ":" + peerPort);
                 break;
      case Participant.ACKNOWLEDGE_ABSENT:
                 System.out.println("GOODBYE " + peerAddress + ":" + peerPort);
      }
  }

  public final void digest(final byte[] buffer, final int messageLength) {
    // The ID is read from the first four bytes, so a buffer shorter than four bytes throws here.
    final int messageType = Message.peek(buffer);
    switch (messageType) {
      case DemoMessage.MESSAGE_ID:{
                             final DemoMessage message = new DemoMessage();
                             // unpack copies 68 bytes, so the received buffer must be at least
                             // that long.
                             message.unpack(buffer);
                             System.out.println("EXAMPLE " + message.value);
                           }
                           break;
    }
  }


  /** Leave and shutdown */
  private void disconnect() {
    Conversation conversationComplete = null;
    // Taking the reference and clearing it in one locked step means a second disconnect finds null
    // and does not call end twice.
    synchronized (this) {
      conversationComplete = this.conversation;
      this.conversation = null;
    }
    if (null != conversationComplete) {
      conversationComplete.end();
    }
    // The chatter is closed even when no conversation was joined.
    this.chatter.close();
  }

  /* ******************************************************************* *
                  D E M O   M E S S A G E   I M P L E M E N T A T I O N
    * ******************************************************************* */

  static final  class DemoMessage extends Message {

    static private final int MESSAGE_ID = 12345;

    int value;

    DemoMessage() {
      // Capacity 64 gives a 68-byte buffer, while the payload uses only one 4-byte int.
      super(64);
      this.setID(MESSAGE_ID);
    }

    protected final void read() throws IndexOutOfBoundsException {
      this.value = this.readINT();
    }

    protected final void write() throws IndexOutOfBoundsException {
      this.writeINT(this.value);
    }
  }

  public static void main(final String[] args) {
    runDemo();
  }

  /**
   * Runs the demo until input is read from standard input.
   */
  private static void runDemo() {
    try {
      final ChatterDemo demo = new ChatterDemo();
try {
        demo.chatter.open(demo);
      } catch (final IOException e) {
        e.printStackTrace();
      }
      // Blocks until a byte or end of stream arrives on standard input.
      System.in.read();
      demo.disconnect();
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
