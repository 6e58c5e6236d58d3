package com.pelreto.talk.mdns;

/**
 * Header fields as plain ints. Nothing here checks the counts against the sections that follow.
 */
final class DnsMessage
{
    int id = 0;
    DnsFlags flags = new DnsFlags();
    int questionCount = 0;
    int answerCount = 0;
    int authorityCount = 0;
    int additionalCount = 0;

    /**
     * Each count is read as a 16-bit value from the packet header.
     */
    final void readFrom(DNSPacket p)
    {
        this.id = DNS.readShort(p.header.id);
        this.flags.readFrom(p);
        this.questionCount = DNS.readShort(p.header.questionCount);
        this.answerCount = DNS.readShort(p.header.answerCount);
        this.authorityCount = DNS.readShort(p.header.authorityCount);
        this.additionalCount = DNS.readShort(p.header.additionalCount);
    }

    final void writeTo(DNSPacket p)
    {
        p.header.id = DNS.writeShort(this.id);
        // Flags are packed into the same packet header between the id and the counts.
        this.flags.writeTo(p);
        p.header.questionCount = DNS.writeShort(this.questionCount);
        p.header.answerCount = DNS.writeShort(this.answerCount);
        p.header.authorityCount = DNS.writeShort(this.authorityCount);
        p.header.additionalCount = DNS.writeShort(this.additionalCount);
    }
}
