/*
 * Holds one resource record as raw byte fields, read from a message by readFrom and written back
 * by toBytes in the same order: name, type, class, TTL, RDLENGTH, then RDATA.
 */
package com.pelreto.talk.mdns;

final class DnsResourceRecord
{
    byte[] name = new byte[0];
    byte[] type = new byte[2];
    byte[] dnsClass = new byte[2];
    byte[] ttl = new byte[4];
    byte[] rdLength = new byte[2];
    byte[] rdata = new byte[0];

    final int readFrom(byte[] message, int offset)
        throws Exception {
        int index = offset;

        DnsName name = new DnsName();
        index = name.readName(message, index);
        this.name = name.name;

        System.arraycopy(message, index, this.type, 0, 2);
        index += 2;

        System.arraycopy(message, index, this.dnsClass, 0, 2);
        index += 2;

        System.arraycopy(message, index, this.ttl, 0, 4);
        index += 4;

        System.arraycopy(message, index, this.rdLength, 0, 2);
        index += 2;

        // The declared length decides how many RDATA bytes are taken; DNS.check is given the bound
        // 0 to 8092 before the array is allocated.
        int rdlen = DNS.readShort(this.rdLength);

        DNS.check(new StringBuffer()
                  .append("rdlength:").append(rdlen).toString(),
                  ((rdlen>=0)&&(rdlen<=8092)));

        this.rdata = new byte[rdlen];
        System.arraycopy(message, index, this.rdata, 0, rdlen);
        index += rdlen;
        return index;
    }

    final byte[] toBytes()
    {
        // 10 is the fixed part: type 2, class 2, TTL 4 and RDLENGTH 2 bytes.
        byte[] message = new byte[10 + this.name.length + this.rdata.length];
        int offset = 0;

        System.arraycopy(this.name, 0, message, offset, this.name.length);
        offset += this.name.length;

        System.arraycopy(this.type, 0, message, offset, 2);
        offset += 2;

        System.arraycopy(this.dnsClass, 0, message, offset, 2);
        offset += 2;

        System.arraycopy(this.ttl, 0, message, offset, 4);
        offset += 4;

        // The stored rdLength is written, not rdata.length; readFrom keeps them equal, and code
        // that replaces rdata must update rdLength to match.
        System.arraycopy(this.rdLength, 0, message, offset, 2);
        offset += 2;

        System.arraycopy(this.rdata, 0, message, offset, this.rdata.length);

        return message;
    }

}
