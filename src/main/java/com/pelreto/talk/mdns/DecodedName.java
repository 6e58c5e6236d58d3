package com.pelreto.talk.mdns;

/**
 * A name read by DnsName.readCompressedName: the dotted text, and how many bytes it took from
 * the array it was read from (bytes reached through pointers are not counted).
 */
final class DecodedName
{
    final String name;
    final int offset;

    DecodedName(String name, int offset)
    {
        this.name = name;
        this.offset = offset;
    }
}
