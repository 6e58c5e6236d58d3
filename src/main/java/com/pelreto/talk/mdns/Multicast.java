package com.pelreto.talk.mdns;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;

/** Multicast creates mdns multicast endpoints and sends
packed DNS messages to the mdns group address.
@see MulticastHandler
*/

public abstract class Multicast
{
    /** The port is dynamic and up to the O/S. */
    private final static int DEFAULT_LOCAL_PORT=-1;

    /**
     * Always returns a MulticastReceiver.
     */
    public static Multicast newInstance(String name)
    {
        return new MulticastReceiver(name);
    }

    /** opens the multicast endpoint, delivering to the handler */
    public abstract void open(
        MulticastHandler handler
    ) throws IOException, IllegalStateException;

    public abstract void close();

    // SENDER

    /** returns true IF packet was sent. Packet may not
    actually have arrived, but false MEANS it wasn't sent.
    @param pack the packed message bytes to send.
    @param sendAddress the local port to send from, or
    DEFAULT_LOCAL_PORT for any port
     */

    private static boolean transmit(byte pack[], int sendAddress)
    {
        // Each send opens a new socket and closes it afterwards. No socket is kept between calls.
        boolean r=false;
        DatagramSocket socket=null;
        try{

            DatagramPacket mp=
                new DatagramPacket(
                    pack,
                    pack.length,
                    MDNS.groupAddress(),
                    MDNS.port()
                );

            // bind to the given local port, or any port
            MulticastSocket multicastSocket=(sendAddress==DEFAULT_LOCAL_PORT)?
                new MulticastSocket():
                new MulticastSocket(sendAddress);
            socket=multicastSocket;

            // Sent with multicast TTL 255, the value mDNS uses.
            multicastSocket.setTimeToLive(255);
            socket.send(mp);

            r=true;
        }
        catch(Exception x){
            // A failure is only logged, and false is returned.
            DBG.msg("MULTICAST SEND FAILED");
        }

        // The socket is closed whether or not the send succeeded.
        if (socket!=null) socket.close();

        return r;
    }

    public final static boolean send(DNSMessage message){
        return send(message, DEFAULT_LOCAL_PORT);
    }

    /**
     * The message is folded and packed first. Any pack or send failure returns false instead of
     * throwing.
     */
    public final static boolean send(DNSMessage message, int sendAddress)
    {
        boolean sent=false;
        try{
            byte pack[]=message.fold().pack();
            sent=transmit(pack, sendAddress);
        }
        catch(Exception x){
            DBG.msg("MULTICAST SEND: PACK FAILED");
        }
        return sent;
    }


}
