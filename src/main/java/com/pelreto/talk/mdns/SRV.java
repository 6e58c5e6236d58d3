/*
 * Represents an SRV record. Its rdata is priority, weight and port, 2 bytes each, followed by a
 * target name. Reading slices these fields out of the copied rdata; writing packs them back before
 * Record builds the wire record.
 */
package com.pelreto.talk.mdns;

public class SRV extends Record
{
    /**
     * Priority and weight default to 0, port defaults to 0, and target stays null until it is set.
     */
    private int priority=0;
    private int weight=0;
    private int port;
    private String target;

    public SRV()
    {
        setType(DNS.TYPE_SRV);
    }

    final void readRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        super.readRdata(p,rr);

        // Six bytes are needed for the three 2-byte fields. A shorter rdata fails this check.
        DNS.check("bad srv rdata",
            rr.rdata!=null && rr.rdata.length>=6);

        byte pr[]=new byte[2]; byte we[]=new byte[2];
        // The target is every byte after offset 6. For example, 20 bytes of rdata leave a 14-byte
        // target.
        byte po[]=new byte[2]; byte ta[]=new byte[rr.rdata.length-6];
        System.arraycopy(rr.rdata,0, pr,0, 2);
        System.arraycopy(rr.rdata,2, we,0, 2);
        System.arraycopy(rr.rdata,4, po,0, 2);
        System.arraycopy(rr.rdata,6, ta,0, ta.length);
        priority=DNS.readShort(pr);
        weight=DNS.readShort(we);
        port=DNS.readShort(po);
        // The target bytes are decoded as a possibly compressed name, with the packet passed
        // alongside them.
        target=DnsName.readCompressedName(p,ta).name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    final void writeRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        // A null target is refused before encoding; the numeric fields need no check.
        DNS.check("null target", this.target!=null);

           byte pr[]=DNS.writeShort(priority);
           byte we[]=DNS.writeShort(weight);
           byte po[]=DNS.writeShort(port);
           byte ta[]=DnsName.encodeName(target);

        // rdata is 6 fixed bytes plus the encoded target. It is set before super.writeRdata, which
        // copies it.
        rdata=new byte[6+ta.length];
        System.arraycopy(pr,0, rdata,0, 2);
        System.arraycopy(we,0, rdata,2, 2);
        System.arraycopy(po,0, rdata,4, 2);
        System.arraycopy(ta,0, rdata,6, ta.length);

        super.writeRdata(p,rr);
    }

    public String toString()
    {
        return
            super.toString()+
            "<"+
            priority+" "+
            weight+" "+
            port+" "+
            target+
            ">";
    }
}
