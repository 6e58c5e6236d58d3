/*
 * Resolves this host's usable IP address by trying three lookups in turn, each waiting up to 2500
 * ms: Wi-Fi connection info, a multicast send-to-self, and TCP connections to a fixed list of web
 * hosts, stopping at the first usable result. A single WifiController is shared by open, close and
 * the Wi-Fi lookup, and may hold a multicast lock between open and close.
 */
package com.pelreto.talk.net;

import android.net.wifi.WifiManager;

import com.pelreto.x.DBG;

import java.net.InetAddress;

public class Network {

    private static final String[]       HOSTS = new String[] { "www.vendor.example", "www.google.com", "www.icann.org", "www.internic.com", };
    private static final WifiController wifi  = new WifiController();

    private Network() {
        // NO-OP
    }

    public static void open() {
        DBG.msg( "Network.open" );
    }

    public static void open( final WifiManager wman, final boolean multicast ) {
        DBG.msg( "Network.open lock=" + multicast );

        wifi.open( wman, multicast );
    }

    /**
     * Synchronized on the class, so concurrent callers run the chain one at a time, each taking up
     * to about 7.5 s in the worst case.
     */
    public static synchronized InetAddress getLocalAddress() {
        InetAddress rval = null;
        try {
            final WifiLookup wifi = new WifiLookup( Network.wifi );
            rval = wifi.lookup();
            DBG.msg( "Network.viaWIFI: " + rval );

            if ( !isUsable( rval ) ) {
                final MulticastLookup mc = new MulticastLookup();
                rval = mc.lookup();
                DBG.msg( "Network.viaMC: " + rval );
            }

            if ( !isUsable( rval ) ) {
                final HostLookup host = new HostLookup( HOSTS );
                rval = host.lookup();
                DBG.msg( "Network.viaHOST: " + rval );
            }

        } catch ( final Exception e ) {
            DBG.msg( e );
        }
        return rval;
    }

    public static void close() {
        wifi.close();
        DBG.msg( "Network.close" );
    }

    /**
     * Rejects null, addresses that neither IPV4 nor IPV6 recognise, and those their isAnyAddress
     * or isLoopbackAddress checks flag.
     */
    static boolean isUsable( final InetAddress addr ) {
        if ( addr == null )
            return false;
        boolean rval = false;
        if ( IPV4.isIPV4( addr ) ) {
            final boolean anyAddr = IPV4.isAnyAddress( addr );
            final boolean loopAddr = IPV4.isLoopbackAddress( addr );
            rval = !anyAddr && !loopAddr;
        }
        if ( IPV6.isIPV6( addr ) ) {
            final boolean anyAddr = IPV6.isAnyAddress( addr );
            final boolean loopAddr = IPV6.isLoopbackAddress( addr );
            rval = !anyAddr && !loopAddr;
        }
        return rval;
    }
}
