/*
 * Turns DNS names between wire form and text. readName copies a name's raw label bytes out of a
 * message without following a compression pointer. readCompressedName follows pointers into the
 * whole packet to build a dotted string. encodeName builds the uncompressed wire form of a dotted
 * string, ending in the zero root byte.
 */
package com.pelreto.talk.mdns;

import com.pelreto.x.Strings;

final class DnsName
{
    byte[] name;

    final int readName(byte[] message, int offset) throws Exception
    {
        int off = offset;
        // Bytes are gathered here first because the name's length is known only at the end; the
        // bound 256 given to DNS.check below matches this buffer.
        byte[] tmpName = new byte[256];
        int tmpNameLength = 0;

        int llen = 0;
        boolean compressed = false;

        do
        {
            byte[] tmp = new byte[1];
            System.arraycopy(message, off, tmp, 0, 1);
            off = off + 1;

            // A pointer ends the name: its two bytes are kept as they are and not followed, so
            // name then holds an offset into the message it came from.
            if (DNS.isPointer(tmp))
            {
                compressed = true;
                byte[] ptr = new byte[1];
                System.arraycopy(message, off, ptr, 0, 1);
                off = off + 1;
                tmpNameLength++;
                tmpNameLength++;

                DNS.check(new StringBuffer().append("name").append(
                    tmpNameLength).toString(),
                    (tmpNameLength >= 0) && (tmpNameLength <= 256));

                System.arraycopy(tmp, 0, tmpName, tmpNameLength - 2, 1);
                System.arraycopy(ptr, 0, tmpName, tmpNameLength - 1, 1);

            }
            else
            {
                llen = DNS.readByte(tmp);
                DNS.check(new StringBuffer().append("name.label.length:")
                    .append(llen).toString(), (llen >= 0) && (llen <= MDNS.MAX_LABEL_LENGTH));

                byte[] label = new byte[llen];

                System.arraycopy(message, off, label, 0, llen);
                off = off + llen;
                tmpNameLength++;
                tmpNameLength = tmpNameLength + llen;

                DNS.check(new StringBuffer().append("name").append(
                    tmpNameLength).toString(),
                    (tmpNameLength >= 0) && (tmpNameLength <= 256));

                // Each label is stored with its length byte in front, as on the wire, and the
                // zero-length root label is stored too, so [3,'w','w','w',0] gives a five-byte
                // name and a return value of offset plus 5.
                System.arraycopy(tmp, 0, tmpName, tmpNameLength - 1 - llen, 1);
                System.arraycopy(label, 0, tmpName, tmpNameLength - llen, llen);
            }
        }
        while (!compressed && (llen != 0));

        this.name = new byte[tmpNameLength];
        System.arraycopy(tmpName, 0, this.name, 0, tmpNameLength);

        return off;
    }

    /**
     * Reads from the start of message. The returned count covers only bytes taken from message
     * itself, since after the first pointer baseData is packet.packetBytes and nothing more is
     * counted. For [1,'a',p,x], where p passes DNS.isPointer, the count is 4: one length byte, one
     * label byte and both pointer bytes.
     */
    static DecodedName readCompressedName(DNSPacket packet, byte[] message)
    {
        StringBuffer buf = new StringBuffer();
        byte[] tmp = new byte[1];
        int index = 0;
        int noffset = 0;
        int llen = 0;
        byte[] baseData = message;
        // Created on the first pointer and sized to the packet, it marks each pointer target once,
        // so a chain that comes back to a marked offset throws instead of looping forever.
        boolean[] visited = null;
        boolean pointer;

        do
        {
            if (index >= baseData.length)
            {
                throw new IllegalArgumentException("name offset:" + index);
            }
            tmp[0] = baseData[index];
            index++;
            noffset = noffset + ((baseData == message) ? 1 : 0);

            pointer = DNS.isPointer(tmp);

            if (pointer)
            {
                if (index >= baseData.length)
                {
                    throw new IllegalArgumentException("name pointer:" + index);
                }
                byte[] ptr = new byte[2];
                ptr[0] = tmp[0];
                ptr[1] = baseData[index];
                noffset = noffset + ((baseData == message) ? 1 : 0);
                int p = DNS.readShort(ptr);
                // The pointer's offset is relative to the full packet, which is why reading
                // switches from message to packetBytes here.
                index = p & DNS.OFFSET_MASK;
                baseData = packet.packetBytes;
                if (visited == null)
                {
                    visited = new boolean[baseData.length];
                }
                if (index >= baseData.length || visited[index])
                {
                    throw new IllegalArgumentException("name pointer:" + index);
                }
                visited[index] = true;

            }
            else
            {
                llen = DNS.readByte(tmp);

                if (llen > 0)
                {
                    if (llen > baseData.length - index)
                    {
                        throw new IllegalArgumentException("name.label.length:" + llen);
                    }
                    if (buf.length() != 0)
                    {
                        buf.append('.');
                    }
                    String label = new String(baseData, index, llen);
                    buf.append(label);
                    index = index + llen;
                    noffset = noffset + ((baseData == message) ? llen : 0);
                }
            }
        }
        while ((llen > 0) || pointer);

        return new DecodedName(buf.toString(), noffset);
    }

    static byte[] encodeName(String name)
    {

        if (name == null)
        {
            return rootName(0);
        }

        // A null result from split is treated like a null name and gives only the root byte.
        String[] s = Strings.split(name, '.');

        if (s == null)
        {
            return rootName(0);
        }

        int length = 0;
        int i = 0;

        // min length one byte for end of name indicator
        // (root domain).

        for (i = 0; i < s.length; i++)
        {
            length++; // labels (parts) are separated by length byte
            length = length + s[i].length();
        }

        // one byte at end of name msg write zero byte
        length++;

        // Size is one length byte plus the characters of each label, plus the final zero; "ab.c"
        // needs 1+2+1+1+1 = 6 bytes.
        byte[] nb = new byte[length];
        int offset = 0;

        for (i = 0; i < s.length; i++)
        {
            char[] label = s[i].toCharArray();
            nb[offset] = DnsName.toByte(label.length);
            offset++;
            for (int j = 0; j < label.length; j++)
            {
                nb[offset] = DnsName.toByte(label[j]);
                offset++;
            }
        }

        nb[nb.length - 1] = DnsName.toByte(0); // no pointer to repeated domain

        return nb;
    }

    private static byte toByte(int i)
    {
        return (byte) i;
    }

    private static byte[] rootName(int size)
    {
        byte[] b = new byte[1];
        b[0] = 0;
        return b;
    }
}
