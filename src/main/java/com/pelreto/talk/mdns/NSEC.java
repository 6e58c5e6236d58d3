/*
 * Represents an NSEC record whose rdata is a next domain name followed by bytes kept unparsed.
 * Reading decodes the name and saves whatever follows it. Writing encodes the name, appends the
 * saved bytes, and then lets Record copy the result into the wire record.
 */
package com.pelreto.talk.mdns;

public class NSEC extends Record
{
    // next domain name, then the remaining rdata kept as raw bytes
    private String nextDomainName;
    private byte remainder[];

    public NSEC()
    {
        setType(DNS.TYPE_NSEC);
    }

    final void readRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        // The base class runs first, so it fills the name, class, TTL and the rdata copy before
        // the name is parsed.
        super.readRdata(p,rr);
        // readCompressedName returns the decoded name and the offset in rdata just past it; the
        // packet is passed alongside the rdata.
        DecodedName dn=DnsName.readCompressedName(p,rr.rdata);

        nextDomainName=dn.name;
        
        // The remainder is every rdata byte after the name. For example, 20 bytes of rdata with
        // the name ending at offset 12 leave 8 bytes.
        remainder=new byte[rr.rdata.length-dn.offset];
        System.arraycopy(
            rr.rdata,dn.offset, remainder,0, remainder.length
        );
    }

    public String getNextDomainName() {
        return nextDomainName;
    }

    public void setNextDomainName(String nextDomainName)
        throws IllegalArgumentException
    {
        if (nextDomainName==null) throw new IllegalArgumentException();
        this.nextDomainName = nextDomainName;
    }

    public byte[] getRemainder() {
        return remainder;
    }

    public void setRemainder(byte[] remainder)
        throws IllegalArgumentException
    {
        if (remainder==null) throw new IllegalArgumentException();
        this.remainder = remainder;
    }

    final void writeRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        DNS.check("null nextdomainname", this.nextDomainName!=null);
        byte ne[]=DnsName.encodeName(nextDomainName);
        // rdata is rebuilt before super.writeRdata is called, because the base class copies
        // this.rdata into the wire record.
        rdata=new byte[ne.length+remainder.length];
        System.arraycopy(ne,0, rdata,0, ne.length);
        System.arraycopy(remainder,0, rdata,ne.length, remainder.length);

        super.writeRdata(p,rr);
    }

    public String toString()
    {
        return super.toString()+"<"+nextDomainName+" R"+(remainder!=null ? remainder.length : 0)+">";
    }
}
