/*
 * Represents a DNS question in decoded form and converts it to and from the raw DnsQuestion held
 * by DNSPacket. readWire splits the class field into the unicast-response bit and the class;
 * writeWire joins them again. The static helpers build new arrays rather than changing the one
 * passed in.
 */
package com.pelreto.talk.mdns;

/** DNS question object */
public class Question
{
    String name;
    int type;
    boolean unicastResponse;
    int qclass;

    /**
     * Returns a new array one element longer, with q last; the list passed in is not changed.
     */
    static Question[] appendQuestion(Question list[], Question q)
        throws IllegalArgumentException
    {
        if (list==null || q==null)
            throw new IllegalArgumentException();

        Question r[]=new Question[list.length+1];
        for (int i=0; i<list.length; i++) r[i]=list[i];
        r[r.length-1]=q;
        return r;
    }

    /**
     * Matches by reference (==), not by equals. Only the first match is removed. If q is absent,
     * the same array instance is returned.
     */
    static Question[] removeQuestion(Question list[], Question q)
        throws IllegalArgumentException
    {
        if (list==null || q==null)
            throw new IllegalArgumentException();

        boolean ok=false;
        Question r[]=list;

        for (int i=0; i<list.length; i++)
        {
            if (list[i]==q){ ok=true; break; }
        }

        if (ok)
        {            
            r=new Question[list.length-1];
            int x=0;
            boolean removed=false;

            for (int i=0; i<list.length; i++)
            {
                if (!removed && list[i]==q){ removed=true; continue; }
                r[x++]=list[i];
            }
        }

        return r;
    }

    final void readWire(DNSPacket packet, DnsQuestion dnsQuestion)
    {
        // The question keeps raw name bytes, so the name is decoded against the whole packet.
        name=DnsName.readCompressedName(packet, dnsQuestion.name).name;
        type=DNS.readShort(dnsQuestion.type);
        // For example, a class field of 0x8001 gives unicastResponse true and qclass 1.
        unicastResponse=DNS.hasFlag(dnsQuestion.dnsClass, MDNS.UNICAST_BIT);
        qclass=DNS.readShort(dnsQuestion.dnsClass)&MDNS.QCLASS_MASK;
    }

    public String getName(){ return name; }

    /** does not append .local if necessary */
    public void setName(String name) throws IllegalArgumentException
    {
        if (name==null) throw new IllegalArgumentException();
        this.name=name;
    }

    public int getType(){ return type; }

    public void setType(int type) throws IllegalArgumentException
    {
        // Only types that DNS.isKnownType accepts can be set; setQClass applies the same rule
        // through isKnownClass.
        if (!DNS.isKnownType(type)) throw new IllegalArgumentException();
        this.type=type;
    }

    public boolean isUnicastResponse(){ return unicastResponse; }

    /** default is false */
    public void setUnicastResponse(boolean unicastResponse)
    {
        this.unicastResponse=unicastResponse;
    }

    public int getQClass(){ return qclass; }

    public void setQClass(int qclass) throws IllegalArgumentException
    {
        if (!DNS.isKnownClass(qclass)) throw new IllegalArgumentException();
        this.qclass=qclass;
    }

    final void writeWire(DnsQuestion dnsQuestion)
    {
        dnsQuestion.name=DnsName.encodeName(name);
        dnsQuestion.type=DNS.writeShort(type);

        // The unicast bit is ORed back into the class, which reverses the split made by readWire.
        int x=(unicastResponse)?MDNS.UNICAST_BIT:0;
        dnsQuestion.dnsClass=DNS.writeShort(qclass|x);
    }

    public String toString()
    {
        return
            "Q<"+
            name+" "+
            DNS.typeName(type)+" "+
            DNS.className(qclass)+
            (unicastResponse?" QU":" QM")+
            ">";
    }

}
