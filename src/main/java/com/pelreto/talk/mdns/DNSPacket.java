/*
 * Converts a DNS message between its wire bytes and header, question and resource-record arrays
 * that hold raw byte fields. unpack copies the received bytes, reads the fixed 12-byte header,
 * then walks one cursor through the questions, answers, authorities and additionals in that order;
 * each section starts where the last one ended. pack does the reverse: it writes the header fields
 * as stored, then each section in the same order, into a scratch buffer, and trims the result. Any
 * failure in either direction is rethrown as a DNSException carrying the original message.
 */
package com.pelreto.talk.mdns;

public class DNSPacket
{
    /**
     * Each header field is a 2-byte array copied to or from the wire as is; the counts are decoded
     * with DNS.readShort only when unpacking.
     */
    DNSHeader header=new DNSHeader();
    
    /**
     * The sections start as empty arrays, so pack on a freshly built packet writes just the
     * header.
     */
    DnsQuestion[] questions=new DnsQuestion[0];
    
    DnsResourceRecord answers[]=new DnsResourceRecord[0];
    DnsResourceRecord authorities[]=new DnsResourceRecord[0];
    DnsResourceRecord additionals[]=new DnsResourceRecord[0];
    
    // bytes received whence unpacked
    byte packetBytes[];

    public DNSPacket() {};

    // parse header, questions and records from the first length bytes
    public void unpack(byte data[], int length) throws DNSException
    {
        try{
            // Only the first length bytes are kept. If length is larger than data, arraycopy
            // throws, and that is reported as a DNSException.
            packetBytes=new byte[length];
            System.arraycopy(data,0, packetBytes,0, length);
            
            int cursor=0;

            // The fields are reset before parsing, so sections from an earlier unpack on the same
            // object are not carried over.
            header=new DNSHeader();
            questions=new DnsQuestion[0];
            answers=new DnsResourceRecord[0];
            authorities=new DnsResourceRecord[0];
            additionals=new DnsResourceRecord[0];                    
    
            // The header has six 2-byte fields at offsets 0, 2, 4, 6, 8 and 10, so the first
            // question starts at byte 12.
            System.arraycopy(packetBytes,0, header.id,0, 2);
            System.arraycopy(packetBytes,2, header.flags,0, 2);
            System.arraycopy(packetBytes,4, header.questionCount,0, 2);
            System.arraycopy(packetBytes,6, header.answerCount,0, 2);
            System.arraycopy(packetBytes,8, header.authorityCount,0, 2);
            System.arraycopy(packetBytes,10, header.additionalCount,0, 2);
            
            cursor+=12;

            int qdcount=DNS.readShort(header.questionCount);
            // Each section count must be between 0 and 16. This caps the arrays that one received
            // packet can make unpack allocate.
            DNS.check("qdcount:"+qdcount, qdcount>=0&&qdcount<=16);
            
            questions=new DnsQuestion[qdcount];

            for (int i=0; i<qdcount; i++)
            {
                DnsQuestion q=new DnsQuestion();
                DnsName name=new DnsName();
                // readName returns the cursor just past the name. The question keeps the raw name
                // bytes, which Question.readWire decodes later against the whole packet.
                cursor=name.readName(packetBytes, cursor);
                q.name=name.name;
                
                // The name is followed by 2 type bytes and 2 class bytes. A packet that ends early
                // makes arraycopy throw here.
                System.arraycopy(packetBytes,cursor, q.type,0, 2);
                cursor+=2;

                System.arraycopy(packetBytes,cursor, q.dnsClass,0, 2);
                cursor+=2;
                
                questions[i]=q;
            }

            int ancount=DNS.readShort(header.answerCount);
            DNS.check("ancount:"+ancount, ancount>=0&&ancount<=16);

            answers=new DnsResourceRecord[ancount];
            for (int i=0; i<ancount; i++)
            {
                DnsResourceRecord rr=new DnsResourceRecord();
                // readFrom parses one record at cursor and returns the offset just past it. The
                // next record, or the next section, starts there.
                cursor=rr.readFrom(packetBytes, cursor);
                answers[i]=rr;
            }

            int nscount=DNS.readShort(header.authorityCount);
            DNS.check("nscount:"+nscount, nscount>=0&&nscount<=16);

            authorities=new DnsResourceRecord[nscount];
            for (int i=0; i<nscount; i++)
            {
                DnsResourceRecord rr=new DnsResourceRecord();
                cursor=rr.readFrom(packetBytes, cursor);
                authorities[i]=rr;
            }

            int arcount=DNS.readShort(header.additionalCount);
            DNS.check("arcount:"+arcount, arcount>=0&&arcount<=16);

            additionals=new DnsResourceRecord[arcount];
            for (int i=0; i<arcount; i++)
            {
                DnsResourceRecord rr=new DnsResourceRecord();
                cursor=rr.readFrom(packetBytes, cursor);
                additionals[i]=rr;
            }
            
        }
        catch(Exception x)
        {
            // Every exception, including index errors from a truncated packet, becomes a
            // DNSException with the same message.
            throw new DNSException(x.getMessage());
        }        

    }

    public byte[] pack() throws DNSException
    {
        byte data[]=null;
        int cursor=0;
        try{
            // Scratch buffer of MDNS.MAX_PACKET_SIZE bytes. A larger message
            // makes arraycopy throw, and that is reported as a DNSException.
            data=new byte[MDNS.MAX_PACKET_SIZE];

            byte part[];
            // The four counts are copied from header as stored. They are not taken from the
            // lengths of the arrays.
            DNSHeader h=header; part=new byte[12];
            System.arraycopy(h.id,0, part,0, 2);
            System.arraycopy(h.flags,0, part,2, 2);
            System.arraycopy(h.questionCount,0, part,4, 2);
            System.arraycopy(h.answerCount,0, part,6, 2);
            System.arraycopy(h.authorityCount,0, part,8, 2);
            System.arraycopy(h.additionalCount,0, part,10, 2);
            System.arraycopy(part,0, data,cursor, part.length);
            cursor+=part.length;
            
            for (int i=0; i<questions.length; i++)
            {
                DnsQuestion q=questions[i];
                // A question takes its raw name bytes plus 4 bytes for type and class. For
                // example, a 7-byte name gives an 11-byte part.
                part=new byte[q.name.length+4];
                int x=0;
                System.arraycopy(q.name,0, part,x, q.name.length);
                x+=q.name.length;
                System.arraycopy(q.type,0, part,x, 2);
                x+=2;
                System.arraycopy(q.dnsClass,0, part,x, 2);
                System.arraycopy(part,0, data,cursor, part.length);
                cursor+=part.length;
                
            }
            for (int i=0; i<answers.length; i++)
            {
                DnsResourceRecord rr=answers[i];
                // toBytes supplies the record's complete wire form, which is appended as it is.
                part=rr.toBytes();
                System.arraycopy(part,0, data,cursor, part.length);
                cursor+=part.length;
            }
            for (int i=0; i<authorities.length; i++)
            {
                DnsResourceRecord rr=authorities[i];
                part=rr.toBytes();
                System.arraycopy(part,0, data,cursor, part.length);
                cursor+=part.length;
            }
            for (int i=0; i<additionals.length; i++)
            {
                DnsResourceRecord rr=additionals[i];
                part=rr.toBytes();
                System.arraycopy(part,0, data,cursor, part.length);
                cursor+=part.length;
            }

            // The result is trimmed to the bytes actually written. For example, a header alone
            // gives a 12-byte array.
            byte r[]=new byte[cursor];
            System.arraycopy(data,0, r,0, cursor);
            data=r;
            
        }
        catch(Exception x)
        {
            throw new DNSException(x.getMessage());
        }
        return data;
    }



    public static void main(String args[])
    {
    }
}
