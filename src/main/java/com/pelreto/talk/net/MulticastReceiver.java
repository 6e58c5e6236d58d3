/*
 * Finds the local address by talking to itself over multicast: it joins a group on an
 * ephemeral-port socket, starts a MulticastSender sending from that socket to the group at that
 * port, and records the source of the first datagram received. Afterwards it closes the socket,
 * stops the sender and signals done.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

final class MulticastReceiver implements Runnable {

    private static final boolean        DEBUG = false;
    private final MulticastState        state;

    MulticastReceiver( final MulticastState state ) {
        this.state = state;
    }

    public final void run() {
        try {
            state.group = InetAddress.getByName( "224.0.0.251" );
            state.socket = new MulticastSocket( 0 );
            // Socket and port are set before the sender starts because it sends on this socket to
            // this port.
            state.port = state.socket.getLocalPort();
            state.socket.joinGroup( state.group );

            state.sender = new Thread( new MulticastSender( state ), "Network.viaMCSEND" );
            state.sender.setDaemon( true );
            state.sender.start();

            byte[] buf = new byte[64];
            DatagramPacket dg = new DatagramPacket( buf, 0, buf.length );
            state.socket.setSoTimeout( 2500 );
            state.socket.receive( dg );
            state.address = dg.getAddress();

        } catch ( final Exception ex ) {
            DBG.msg( ex );
        }
        if ( state.socket != null )
            state.socket.close();

        try {
            if ( state.sender != null ) {
                state.sender.interrupt();
                state.sender.join( 100 );
            }
        } catch ( final InterruptedException doh ) {
        }
        synchronized ( state ) {
            state.done = true;
            state.notify();
        }
    }
}
