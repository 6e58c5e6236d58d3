/*
 * Reads the IPv4 address of the current Wi-Fi connection on a daemon thread from the WifiManager
 * held by the shared WifiController, keeping it only if Network.isUsable accepts it. lookup()
 * waits at most 2500 ms on the shared LookupResult and returns the stored address or null.
 */
package com.pelreto.talk.net;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelreto.x.DBG;

import java.net.InetAddress;

final class WifiLookup implements Runnable {

    private static final boolean        DEBUG = false;
    private final LookupResult          result = new LookupResult();
    private final WifiController        wifi;

    WifiLookup( final WifiController wifi ) {
        this.wifi = wifi;
    }

    final InetAddress lookup() {
        final Thread t = new Thread( this, "Network.viaWIFI" );
        t.setDaemon( true );
        t.start();
        synchronized ( result ) {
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
        try {
            if ( this.wifi != null ) {
                final WifiManager wman = this.wifi.getWifiManager();
                if ( wman != null ) {
                    WifiInfo info = wman.getConnectionInfo();
                    int val = info.getIpAddress();
                    String str = ( val & 255 ) + "." + ( val >> 8 & 255 ) + "." + ( val >> 16 & 255 ) + "."
                            + ( val >>> 24 );
                    InetAddress local = InetAddress.getByName( str );
                    if ( Network.isUsable( local ) ) {
                        result.address = local;
                    }
                }
            }
        } catch ( final Exception ex ) {
            DBG.msg( ex );
        }
        synchronized ( result ) {
            result.done = true;
            result.notify();
        }
    }
}
