/*
 * Runs a MulticastReceiver on a daemon thread with a shared MulticastState, waits up to 2500 ms
 * for it to set done, then returns the address it recorded, or null.
 */
package com.pelreto.talk.net;

import java.net.InetAddress;

final class MulticastLookup {

    private static final boolean        DEBUG = false;
    private final MulticastState        ms = new MulticastState();

    final InetAddress lookup() {
        final Thread t = new Thread( new MulticastReceiver( ms ), "Network.viaMCRECEIVE" );
        t.setDaemon( true );
        t.start();
        synchronized ( ms ) {
            if ( !ms.done ) {
                try {
                    ms.wait( 2500 );
                } catch ( final InterruptedException ex ) {
                }
            }
        }
        // Closing the socket here ends a receive still blocked past the wait and stops the
        // sender's send loop.
        if ( ms.socket != null ) {
            ms.socket.close();
        }
        return ms.address;
    }
}
