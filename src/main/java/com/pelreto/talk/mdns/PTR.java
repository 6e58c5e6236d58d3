/*
 * Represents a PTR record whose rdata is a single domain name. The name is decoded on read and
 * encoded back into rdata before Record writes the wire form.
 */
package com.pelreto.talk.mdns;

public class PTR extends Record
{
    private String domainName;

    public PTR()
    {
        setType(DNS.TYPE_PTR);
    }

    final void readRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        super.readRdata(p,rr);
        // The base class reads the common fields first. The rdata is then decoded as a name.
        domainName=DnsName.readCompressedName(p,rr.rdata).name;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName)
        throws IllegalArgumentException
    {
        if (domainName==null) throw new IllegalArgumentException();
        this.domainName = domainName;
    }

    final void writeRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        DNS.check("null domainname", this.domainName!=null);
        // rdata is set before super.writeRdata, which copies it and sets rdLength from its length.
        rdata=DnsName.encodeName(domainName);
        super.writeRdata(p,rr);
    }

    public String toString()
    {
        return super.toString()+"<"+domainName+">";
    }
}
