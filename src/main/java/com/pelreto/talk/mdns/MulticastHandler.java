package com.pelreto.talk.mdns;

import java.net.DatagramPacket;

/**
 * Receives what a Multicast endpoint hears: each (re)connect of its socket, then each datagram
 * from the mDNS group.
 * @see Multicast
 */
public interface MulticastHandler
{
    void multicastconnected(Multicast multicast);

    void multicastpacket(DatagramPacket packet);
}
