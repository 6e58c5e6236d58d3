/*
 * Holds one question entry as raw bytes. readFrom copies the name through DnsName.readName, then
 * the two-byte type and two-byte class, and returns the offset just past them. toBytes writes the
 * same three parts back in that order, so type and class keep the byte order they were read in.
 */
package com.pelreto.talk.mdns;

final class DnsQuestion
{
    byte[] name = new byte[0];
    byte[] type = new byte[2];
    byte[] dnsClass = new byte[2];

    final int readFrom(byte[] message, int offset) throws Exception
    {
        int index = offset;

        DnsName dnsname = new DnsName();
        index = dnsname.readName(message, index);
        this.name = dnsname.name;

        System.arraycopy(message, index, this.type, 0, 2);
        index += 2;

        System.arraycopy(message, index, this.dnsClass, 0, 2);
        index += 2;
        return index;
    }

    final byte[] toBytes()
    {
        byte[] message = new byte[4 + this.name.length];
        int off = 0;

        System.arraycopy(this.name, 0, message, off, this.name.length);
        off += this.name.length;

        System.arraycopy(this.type, 0, message, off, 2);
        off += 2;

        System.arraycopy(this.dnsClass, 0, message, off, 2);

        return message;
    }
}
