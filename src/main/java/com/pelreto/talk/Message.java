/*
 * Fixed-size binary message: a 4-byte big-endian ID followed by a payload that subclasses write
 * and read through the protected helpers. pack resets the cursor, writes the ID, then calls the
 * subclass write; unpack copies input into the buffer, resets the cursor, reads the ID, then calls
 * the subclass read. Every helper advances the same cursor, so a subclass must read its fields in
 * exactly the order it writes them. peek lets a receiver choose the subclass from the ID before
 * unpacking.
 */
package com.pelreto.talk;

/**
 * Message is the core base class for all binary messages within Jargon Talk.
 *
 */
public abstract class Message {

  /**
   * Stays 0 until a subclass calls setID, and unpack overwrites it with the ID found in the
   * buffer.
   */
  private int messageId = 0;

  /* ******************************************************************* *

       A single internal cursor marks the position of the next
       sequential read or write in the data array. Input arrays are
       copied into the internal data array before they are read.

    * ******************************************************************* */

  private int cursor = 0;

  /**
   * Length is capacity plus 4; the first four bytes hold the ID.
   */
  protected final byte[] data;

  /* ******************************************************************* *
                   ABSTRACT IO METHODS.
    * ******************************************************************* */

  protected abstract void write() throws IndexOutOfBoundsException;

  protected abstract void read() throws IndexOutOfBoundsException;

  /* ******************************************************************* *
          PEEK TELLS US WHAT SORT CALL TO MAKE ON THE OTHER END.
    * ******************************************************************* */

  public static int peek(final byte[] buffer) throws IllegalArgumentException {
    if (null == buffer) {
      throw new IllegalArgumentException();
    }else{
      // Big-endian, matching writeINT in pack. Bytes 00 00 30 39 give 12345. Fewer than four bytes
      // throws ArrayIndexOutOfBoundsException.
      return
      ((0xff & buffer[0]) << 24)   + ((0xff & buffer[1]) << 16) +
      ((0xff & buffer[2]) <<  8)   + ( 0xff & buffer[3]);
    }
}

  /* ******************************************************************* *
                BYTE and BYTES get and set methods.
    * ******************************************************************* */

  protected final void readBYTES(final byte[] buffer, final int offset,
                                 final int length) throws IndexOutOfBoundsException, NullPointerException {
    // System.arraycopy throws if length runs past the end of either array; the cursor moves only
    // on success.
    System.arraycopy(this.data, this.cursor, buffer, offset, length);
    this.cursor += length;
  }


  /**
   * The byte is sign-extended, so 0xFF comes back as -1, not 255.
   */
  protected final short readBYTE() throws IndexOutOfBoundsException {
    final byte[] buffer = new byte[1];
    this.readBYTES(buffer, 0, 1);
    return buffer[0];
  }


  protected final void writeBYTES(final byte[] buffer, final int offset, final int length) throws IndexOutOfBoundsException, NullPointerException {
    System.arraycopy(buffer, offset, this.data, this.cursor, length);
    this.cursor += length;
  }


  protected final void writeBYTE(final int i) throws IndexOutOfBoundsException {
    final byte buffer[] = new byte[1];
    buffer[0] = (byte)i;
    this.writeBYTES(buffer, 0, 1);
  }

  /* ******************************************************************* *
                SHORT get and set methods.
    * ******************************************************************* */

  protected final short readSHORT() throws IndexOutOfBoundsException {
    // The cast to short keeps the sign: bytes FF FF read as -1.
    return (short)
           (((0xff & this.data[this.cursor++]) << 8)  +
            (0xff & this.data[this.cursor++]));
  }

  protected final void writeSHORT(final int i) throws IndexOutOfBoundsException {
    // Only the low 16 bits of i are stored, high byte first.
    this.data[this.cursor++] = (byte)(i >>> 8);
    this.data[this.cursor++] = (byte)(i);
  }

  /* ******************************************************************* *
                INT get and set methods.
    * ******************************************************************* */

  protected final int readINT() throws IndexOutOfBoundsException {
    // Each byte is masked to 0 to 255 before shifting, so the sign of one byte cannot spill into
    // the others; bytes FF FF FF FE give -2.
    return
      ((0xff & this.data[this.cursor++]) << 24) +
      ((0xff & this.data[this.cursor++]) << 16) +
      ((0xff & this.data[this.cursor++]) <<  8) +
       (0xff & this.data[this.cursor++]);
  }

/**
 * Casting to byte keeps only the low 8 bits, so >>> and >> give the same byte on each line.
 */
protected final void writeINT(final int i) throws IndexOutOfBoundsException {
      this.data[this.cursor++] = (byte)(i >>> 24);
      this.data[this.cursor++] = (byte)(i >> 16);
      this.data[this.cursor++] = (byte)(i >> 8);
      this.data[this.cursor++] = (byte)i;
  }

  /* ******************************************************************* *
                LONG get and set methods.
    * ******************************************************************* */

  protected final long readLONG() throws IndexOutOfBoundsException {
    // Each byte is widened to long before masking and shifting, because a shift by 32 or more on
    // an int would wrap the shift distance.
    return
      ((0xff & ((long)this.data[this.cursor++])) << 56) +
      ((0xff & ((long)this.data[this.cursor++])) << 48) +
      ((0xff & ((long)this.data[this.cursor++])) << 40) +
      ((0xff & ((long)this.data[this.cursor++])) << 32) +
      ((0xff & ((long)this.data[this.cursor++])) << 24) +
      ((0xff & ((long)this.data[this.cursor++])) << 16) +
      ((0xff & ((long)this.data[this.cursor++])) <<  8) +
       (0xff & ((long)this.data[this.cursor++]));
  }

  /**
   * Most significant byte first, the mirror of readLONG.
   */
  protected final void writeLONG(final long i) throws IndexOutOfBoundsException {
          this.data[this.cursor++] = (byte) (i >>> 56 & 0xffL);
          this.data[this.cursor++] = (byte) (i >> 48 & 0xffL);
          this.data[this.cursor++] = (byte) (i >> 40 & 0xffL);
          this.data[this.cursor++] = (byte) (i >> 32 & 0xffL);
          this.data[this.cursor++] = (byte) (i >> 24 & 0xffL);
          this.data[this.cursor++] = (byte) (i >> 16 & 0xffL);
          this.data[this.cursor++] = (byte) (i >>  8 & 0xffL);
          this.data[this.cursor++] = (byte) (i & 0xffL);
  }
  /* ******************************************************************* *
                 Class constructors.
    * ******************************************************************* */

  public Message(final int capacity) throws IllegalArgumentException {
    // The 4 ID bytes count against MAX_MESSAGE_LENGTH, so capacity may be 0 to 508; 509 gives 513
    // and is rejected.
    if (0 > capacity || capacity+4 > Talk.MAX_MESSAGE_LENGTH) {
      throw new IllegalArgumentException();
    }else{
      this.data = new byte[capacity+4];
    }
  }

  /* ******************************************************************* *
               Load data into the message buffer
    * ******************************************************************* */
  private void loadData(final byte[] buffer) throws IndexOutOfBoundsException,
        ArrayStoreException, NullPointerException {
    // Copy the byte array.
    System.arraycopy(buffer, 0, this.data, 0, this.data.length);
  }

  /* ******************************************************************* *
                 Reset cursor position.
    * ******************************************************************* */
  private final void resetCursor() {
    this.cursor = 0;
  }

  /* ******************************************************************* *
                Get and Set this messages ID.
    * ******************************************************************* */

  public int getID() {
    return messageId;
  }

  public void setID(final int id) {
    this.messageId = id;
  }

  /* ******************************************************************* *
                       Reading and writing streams
    * ******************************************************************* */

  public final byte[] pack() throws ArrayIndexOutOfBoundsException {
        // The cursor must be reset first, or a second pack would write past the earlier data and
        // overflow.
        resetCursor();// reset the cursor
        writeINT(messageId); // Message ID
        write(); // Message data
        // Returns the internal array, full length whatever was written. A later pack or unpack
        // changes the bytes seen by anyone still holding it.
        return data;
}

  public final void unpack(byte[] in) throws IndexOutOfBoundsException,
  
                 ArrayStoreException, NullPointerException {
                // Copies exactly data.length bytes, so in must be at least capacity plus 4 long;
                // extra trailing bytes are ignored.
                loadData(in);
                resetCursor();
                messageId = readINT();
                read();
          }

  /**
   * Bytes written or read since the last reset: after packing a DemoMessage this is 8 (4 ID plus 4
   * value).
   */
  public final int length() {
      return this.cursor;
  }

}
