/*
 * Base resource record that holds the common fields: name, type, cache-flush flag, class, TTL and
 * raw rdata. create picks a subclass from a wire record. readRdata fills the common fields and
 * copies the rdata; subclasses then parse it. When writing, subclasses fill rdata first and then
 * call writeRdata, which builds the wire fields from these values.
 */
package com.pelreto.talk.mdns;

/** DNS resource record wrapper */
public class Record
{
    private String name;
    private int type;
    private boolean cacheFlush=false;
    private int rclass=DNS.CLASS_IN;
    /**
     * Records built in code default to class IN, no cache flush and a TTL of 4500 unless set.
     */
    private int ttl=4500;
    /**
     * rdlength and rdata are package-visible, so subclasses can read them after parsing and set
     * rdata before writing.
     */
    int rdlength;
    byte rdata[];

    //------- PRIVATE
    Record(){}

    /** picks the Record subclass matching the wire
    record's type and class; fields are not yet read. */
    static Record create(DnsResourceRecord rr)
    {
        // Unknown combinations stay a plain Record that keeps the raw rdata. A, AAAA and SRV are
        // chosen only for class IN (after the cache-flush bit is masked off), while NSEC, PTR and
        // TXT are chosen for any class.
        Record r=new Record();

        int type=DNS.readShort(rr.type);
        // The cache-flush bit is masked off before the class is compared. For example, a class
        // field of 0x8001 still counts as IN for A, AAAA and SRV.
        int dnsClass=DNS.readShort(rr.dnsClass)&MDNS.RCLASS_MASK;

        if (type==DNS.TYPE_A && dnsClass==DNS.CLASS_IN)
            r=new A();

        if (type==DNS.TYPE_AAAA && dnsClass==DNS.CLASS_IN)
            r=new AAAA();

        if (type==DNS.TYPE_NSEC){
            r=new NSEC();
        }

        if (type==DNS.TYPE_PTR){
            r=new PTR();
        }

        if (type==DNS.TYPE_SRV && dnsClass==DNS.CLASS_IN){
            r=new SRV();
        }

        if (type==DNS.TYPE_TXT){
            r=new TXT();
        }

        return r;
    }

    /** for internal use only  */
    static Record[] appendRecord(Record list[], Record rr)
        throws IllegalArgumentException
    {
        // Returns a new array one element longer, with rr last.
        if (list==null || rr==null)
            throw new IllegalArgumentException();

        Record r[]=new Record[list.length+1];
        for (int i=0; i<list.length; i++) r[i]=list[i];
        r[r.length-1]=rr;
        return r;
    }

    /** for internal use only  */
    static Record[] removeRecord(Record list[], Record rr)
        throws IllegalArgumentException
    {
        if (list==null || rr==null)
            throw new IllegalArgumentException();

        boolean ok=false;
        Record r[]=list;

        for (int i=0; i<list.length; i++)
        {
            if (list[i]==rr){ ok=true; break; }
        }

        if (ok)
        {
            r=new Record[list.length-1];
            int x=0;
            boolean removed=false;

            for (int i=0; i<list.length; i++)
            {
                if (!removed && list[i]==rr){ removed=true; continue; }
                r[x++]=list[i];
            }
        }

        return r;
    }

    void readRdata(DNSPacket packet, DnsResourceRecord rr)
        throws Exception
    {
        name=DnsName.readCompressedName(packet, rr.name).name;
        type=DNS.readShort(rr.type);
        // The top class bit becomes cacheFlush, and the class keeps the low 15 bits.
        cacheFlush=DNS.hasFlag(rr.dnsClass, MDNS.CACHE_FLUSH_BIT);
        rclass=DNS.readShort(rr.dnsClass)&MDNS.RCLASS_MASK;
        ttl=DNS.readInt(rr.ttl);
        rdlength=DNS.readShort(rr.rdLength);
        // rdlength comes from the wire record's rdLength field. If rr.rdata holds fewer bytes than
        // that, arraycopy throws.
        rdata=new byte[rdlength];
        System.arraycopy(rr.rdata,0, rdata,0, rdlength);
    }

    //-------- PUBLIC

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
        if (!DNS.isKnownType(type)) throw new IllegalArgumentException();
        this.type=type;
    }

    public boolean getCacheFlush(){ return cacheFlush; }

    public void setCacheFlush(boolean cacheFlush)
    {
        this.cacheFlush=cacheFlush;
    }

    public int getRClass(){ return rclass; }

    public void setRClass(int rclass) throws IllegalArgumentException
    {
        if (!DNS.isKnownClass(rclass)) throw new IllegalArgumentException();
        this.rclass=rclass;
    }


    public int getTTL(){ return ttl; }

    public void setTTL(int ttl) throws IllegalArgumentException
    {
        if (ttl<0) throw new IllegalArgumentException();
        this.ttl=ttl;
    }

    void writeRdata(DNSPacket p, DnsResourceRecord rr)
        throws Exception
    {
        // A subclass must set this.rdata before calling here; a plain Record has rdata only after
        // readRdata.
        DNS.check("bad rdata", this.rdata!=null);

        rr.name=DnsName.encodeName(name);
        rr.type=DNS.writeShort(type);

        // The cache-flush flag is ORed back into the class as the top bit.
        int x=(cacheFlush)?MDNS.CACHE_FLUSH_BIT:0;
        rr.dnsClass=DNS.writeShort(rclass|x);

        rr.ttl=DNS.writeInt(ttl);
        // rdlength is recomputed from rdata, so it always matches what is written.
        rdlength=rdata.length;
        rr.rdLength=DNS.writeShort(rdlength);
        rr.rdata=new byte[rdata.length];
        System.arraycopy(this.rdata,0, rr.rdata,0, rr.rdata.length);
    }

    public String toString()
    {
        return
            "R<"+
            name+" "+
            DNS.typeName(type)+" "+
            DNS.className(rclass)+
            (cacheFlush?" CF ":" ")+
            DNS.formatTtl(ttl)+" "+
            rdlength+
            ">";
    }
}
