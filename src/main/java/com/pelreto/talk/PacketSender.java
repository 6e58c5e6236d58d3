/*
 * Wraps one datagram send as a Runnable so it can be queued and run off the caller's thread; a
 * null socket or packet makes it do nothing.
 */
package com.pelreto.talk;

import com.pelreto.x.DBG;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

final class PacketSender implements Runnable {

    private final DatagramSocket socket;
    private final DatagramPacket packet;

    PacketSender(final DatagramSocket socket, final DatagramPacket packet) {
        this.socket = socket;
        this.packet = packet;
    }

    public final void run() {
        try {
            if (socket != null && packet != null) {
                socket.send(packet);
            }
        }
        catch (Exception e) {
            // A failed send is only logged and is never retried or reported to the sender.
            DBG.out("INGEST SEND FAILED");
        }
    }

}
