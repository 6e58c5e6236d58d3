/*
 * Finds this host's own address by connecting over TCP to port 80 of each listed host in turn on a
 * daemon thread and taking the local address the socket was bound to; the first usable one wins.
 * lookup() waits at most 2500 ms and returns whatever was stored by then, possibly null, while a
 * slow worker keeps trying in the background.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.net.InetAddress;
import java.net.Socket;

final class HostLookup implements Runnable {

    private static final boolean        DEBUG = false;
    private final LookupResult          result = new LookupResult();
    private final String[]              hosts;

    HostLookup( final String[] hosts ) {
        this.hosts = hosts;
    }

    final InetAddress lookup() {
        final Thread t = new Thread( this, "Network.viaHOST" );
        t.setDaemon( true );
        t.start();
        synchronized ( result ) {
            // Checking done under the lock skips the wait when the worker already finished and
            // notified before this thread got here.
            if ( !result.done ) {
                try {
                    result.wait( 2500 );
                } catch ( final InterruptedException ex ) {
                    // NO-OP
                }
            }
        }
        return result.address;
    }

    public final void run() {
        for ( int loop = 0; this.hosts != null && loop < this.hosts.length; loop++ ) {
            try {
                final Socket s = new Socket( this.hosts[loop], 80 );
                final InetAddress local = s.getLocalAddress();
                s.close();

                if ( Network.isUsable( local ) ) {
                    result.address = local;
                    break;
                }
            } catch ( final Exception ex ) {
                DBG.msg( ex );
            }
        }
        synchronized( result ) {
            result.done = true;
            result.notify();
        }
    }
}
