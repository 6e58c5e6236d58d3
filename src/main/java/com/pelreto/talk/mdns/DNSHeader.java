package com.pelreto.talk.mdns;

/**
 * The 12-byte wire header as six raw 2-byte big-endian fields, in wire order. DNSPacket copies
 * them in and out; DnsFlags and DNSMessage.DnsHeader read them as numbers.
 */
final class DNSHeader
{
    byte[] id = new byte[2];
    byte[] flags = new byte[2];
    byte[] questionCount = new byte[2];
    byte[] answerCount = new byte[2];
    byte[] authorityCount = new byte[2];
    byte[] additionalCount = new byte[2];
}
