/*
 * Sends a small datagram to the shared group and port every 100 ms until interrupted or until its
 * socket is closed.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.net.DatagramPacket;
import java.net.SocketException;

final class MulticastSender implements Runnable {

    private static final boolean        DEBUG = false;
    private final MulticastState        state;

    MulticastSender( final MulticastState state ) {
        this.state = state;
    }

    public final void run() {
        try {
            byte[] buf = "hello".getBytes();
            DatagramPacket dg = new DatagramPacket( buf, 0, buf.length );
            dg.setAddress( state.group );
            dg.setPort( state.port );

            // The loop ends only by exception: a closed socket or an interrupt during the sleep
            // ends it quietly, and anything else is reported.
            while ( true ) {
                state.socket.send( dg );
                Thread.sleep( 100 );
            }

        } catch ( final SocketException ex ) {

        } catch ( final InterruptedException ex ) {

        } catch ( final Exception ex ) {
            DBG.msg( ex );
        }
    }
}
