/*
 * Holds the mdns settings used by the rest of the package: the multicast group address, the port,
 * the largest packet that pack will build, and the bit masks that split the top bit off a question
 * or record class field.
 */
package com.pelreto.talk.mdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** mdns configuration */
public class MDNS
{
    private static String GROUP_ADDRESS_HOST="224.0.0.251";
    private static int DEFAULT_PORT=5353;
    
    public static InetAddress groupAddress()
        throws UnknownHostException
    {
        // The group address is a numeric literal, so getByName parses it and does no name lookup.
        return InetAddress.getByName(GROUP_ADDRESS_HOST);
    }

    public static int port()
    {
        // system property net.mdns.port overrides the default;
        // an unparsable value keeps the default
        int port=DEFAULT_PORT;
        try{
            port=Integer.parseInt(System.getProperty("net.mdns.port", "5353"));
        }
        catch(Exception x){}
        return port;
    }
    
    /**
     * DNSPacket.pack allocates its scratch buffer with this size.
     */
    public final static int MAX_PACKET_SIZE=1500;

    private static int labelBufferSize=16;
    private static int nameBufferSize=16;
    private static int recordBufferSize=16;
    private static int rdataBufferSize=16;
    public final static int MAX_LABEL_LENGTH=63;
    private static int MULTICAST_TTL=255;
    private static int BYTE_RANGE=256;
    private static int CACHE_SIZE_LIMIT=8092;

    private MDNS() {}

    /**
     * The top bit of the 16-bit class field, 0x8000 (32768). In a question it asks for a unicast
     * response.
     */
    static final int UNICAST_BIT = Integer.parseInt("1000000000000000", 2);
    /**
     * The mask 0x7FFF keeps the low 15 bits. For example, a class field of 0x8001 gives class 1,
     * and the unicast bit is set.
     */
    static final int QCLASS_MASK = Integer.parseInt("0111111111111111", 2);
    /**
     * The same top bit in a record class field means cache flush; RCLASS_MASK strips it the same
     * way.
     */
    static final int CACHE_FLUSH_BIT = Integer.parseInt("1000000000000000", 2);
    static final int RCLASS_MASK = Integer.parseInt("0111111111111111", 2);
}
