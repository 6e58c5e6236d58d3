/*
 * Message carrying a sender address as a long, a port and one extra int, in a 16-byte payload
 * (8+4+4) after the 4-byte ID, 20 bytes in all.
 */
package com.pelreto.talk;

/**
 * PING message.
 *
 */
public class PING extends Message{

  public final static int ID = 9999999;

  private long fromAddress;

  private int  fromPort;

  private int  extra;

  public PING(){
    // 16 matches the payload exactly, so any added field would overflow the buffer.
    super(16);
    this.setID(ID);
  }

  public long getFromAddress() {
    return fromAddress;
  }

  public void setFromAddress(final long fromAddress) {
    this.fromAddress = fromAddress;
  }

  public int getFromPort() {
    return fromPort;
  }

  public void setFromPort(final int fromPort) {
    this.fromPort = fromPort;
  }

  public int getExtra() {
    return extra;
  }

  public void setExtra(final int extra) {
    this.extra = extra;
  }
  
  protected void write() throws IndexOutOfBoundsException {
    // read must use this same order: long, then port, then extra.
    this.writeLONG(this.fromAddress);
    this.writeINT(this.fromPort);
    this.writeINT(this.extra);
  }


  protected void read() throws IndexOutOfBoundsException {
    this.fromAddress = this.readLONG();
    this.fromPort = this.readINT();
    this.extra = this.readINT();

  }

}
