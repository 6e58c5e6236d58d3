/*
 * Unpacks and repacks the 16-bit flags word of a DNS header held in DNSPacket.header.flags:
 * readFrom splits it into the boolean and numeric fields below, and writeTo builds a new word from
 * them and stores it back. The masks come from DNS, and the shifts 11, 4 and 0 place opcode, Z and
 * RCODE where the standard DNS header keeps them.
 */
package com.pelreto.talk.mdns;

final class DnsFlags
{
    boolean response = false;
    int opcode = 0;
    boolean authoritative = false;
    boolean truncated = false;
    boolean recursionDesired = false;
    boolean recursionAvailable = false;
    int reserved = 0;
    int responseCode = 0;

    final void readFrom(DNSPacket p)
    {
        int bitfield = DNS.readShort(p.header.flags);
        this.response = isSet(bitfield, DNS.QR_MASK);
        this.opcode = extractBits(bitfield, DNS.OPCODE_MASK, 11);
        this.authoritative = isSet(bitfield, DNS.AA_MASK);
        this.truncated = isSet(bitfield, DNS.TC_MASK);
        this.recursionDesired = isSet(bitfield, DNS.RD_MASK);
        this.recursionAvailable = isSet(bitfield, DNS.RA_MASK);
        this.reserved = extractBits(bitfield, DNS.Z_MASK, 4);
        this.responseCode = extractBits(bitfield, DNS.RCODE_MASK, 0);
    }

    final void writeTo(DNSPacket p)
    {
        // Starts from zero, so every bit of the written word comes from these fields and nothing
        // of the earlier flags survives.
        int bitfield = 0;

        bitfield = bitfield |
                    (this.response ? DNS.QR_MASK : 0);
        bitfield = bitfield |
                    (this.opcode << 11);
        bitfield = bitfield |
                    (this.authoritative ? DNS.AA_MASK : 0);
        bitfield = bitfield |
                    (this.truncated ? DNS.TC_MASK : 0);
        bitfield = bitfield |
                    (this.recursionDesired ? DNS.RD_MASK : 0);
        bitfield = bitfield |
                    (this.recursionAvailable ? DNS.RA_MASK : 0);
        bitfield = bitfield |
                    (this.reserved << 4);
        bitfield = bitfield |
                    this.responseCode;
        p.header.flags = DNS.writeShort(bitfield);
    }

    static boolean isSet(
        int bitfield, int mask)
    {
        return ((bitfield & mask) != 0);
    }

    static int extractBits(
        int bitfield, int mask, int shift)
    {
        // Masks, then shifts right; with a mask over bits 11 to 14, the word 0x2800 gives 5.
        return ((bitfield & mask) >> shift);
    }
}
