package com.pelreto.talk.mdns;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

/**
 * TXT record (type 16). Its rdata is a sequence of strings, each preceded by a length byte.
 */
public class TXT extends Record
{
    private String strings[]=new String[0];

    public TXT()
    {
        setType(DNS.TYPE_TXT);
    }

    final void readRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        super.readRdata(p,rr);

        List list=new LinkedList();
        strings=new String[0];

        int cursor=0;
        byte fc[]=new byte[1];

        // each string is a length byte followed by that many bytes
        while (cursor<rr.rdata.length)
        {
            fc[0]=rr.rdata[cursor++];
            int len=DNS.readByte(fc);

            // Lengths 0..255 pass this check. Zero-length entries are skipped and not kept.
            DNS.check("bad string", len>=0 && len<=255);

            if (len==0) continue;

            byte data[]=new byte[len];
            // A length that runs past the end of the rdata makes arraycopy throw.
            System.arraycopy(rr.rdata,cursor, data,0, len);
            cursor+=len;
            // The bytes are decoded as UTF-8.
            String s=new String(data, StandardCharsets.UTF_8);
            list.add(s);
        }

        strings=(String[])list.toArray(strings);
        if (strings==null) strings=new String[0];
    }

    public String[] getStrings() {
        return strings;
    }

    public void setStrings(String[] strings)
    {
        this.strings = strings;
    }

    final void writeRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        DNS.check("bad strings", this.strings!=null);

        // One length byte per string plus its UTF-8 bytes, and at least 1 byte, so an empty list
        // writes a single zero byte. For example, {"a=1","b"} gives 2+3+1 = 6 bytes.
        int size=Math.max(strings.length, 1);
        for (int i=0; i<strings.length; i++) size+=strings[i].getBytes(StandardCharsets.UTF_8).length;

        rdata=new byte[size];

        int cursor=0;
        for (int i=0; i<strings.length; i++)
        {
            String s=strings[i];
            // Every string must be non-null and non-empty.
            DNS.check("bad string", s!=null && s.length()>0);
            if (s==null) throw new Exception();

            byte fc[]=new byte[1]; byte data[]=s.getBytes(StandardCharsets.UTF_8);
            int len=data.length;

            // The length is stored in one byte.
            DNS.check("long string", len<=255);
            fc[0]=(byte)len;
            System.arraycopy(fc,0, rdata,cursor++, 1);
            System.arraycopy(data,0, rdata,cursor, len);
            cursor+=len;
        }

        super.writeRdata(p,rr);
    }

    public String toString()
    {
        StringBuffer b=new StringBuffer();
        for (int i=0; strings!=null && i<strings.length; i++)
        {
            b.append((i==0)?"":",");
            b.append(strings[i]);
        }

        return super.toString()+"<"+b.toString()+">";
    }
}
