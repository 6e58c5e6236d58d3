package com.pelreto.talk.net;

import android.net.wifi.WifiManager;

import com.pelreto.x.DBG;

/**
 * Holds the Wi-Fi manager and an optional multicast lock. Every method is synchronized.
 */
final class WifiController {
    private static Class cachedClass;
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;

    final synchronized void open(final WifiManager wman, final boolean lock) {
        DBG.msg( "WiFi.open" );

        wifiManager = wman;
        if (wifiManager != null && lock) {
            // The lock is acquired at most once. Later opens that request a lock reuse the
            // existing one.
            if (multicastLock == null) {
                if (cachedClass == null) {
                    cachedClass = classForName( "com.pelreto.talk.net.Network" );
                }
                final String tag = cachedClass.getName();
                multicastLock = wifiManager.createMulticastLock( tag );
                // The lock is not reference counted, so the single release in close drops it
                // however often it was acquired.
                multicastLock.setReferenceCounted( false );
                multicastLock.acquire();
                DBG.msg( "Network: MULTICASTLOCK ACQUIRED" );
            }
        }
    }

    final synchronized WifiManager getWifiManager() {
        return wifiManager;
    }

    final synchronized void close() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
            DBG.msg( "Network: MULTICASTLOCK RELEASED" );
        }
        // Cleared so later Wi-Fi lookups find no manager and fall through to the next method.
        wifiManager = null;

        DBG.msg( "WiFi.close" );
    }

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need no checked
     * handler.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName( name );
        } catch (final ClassNotFoundException e) {
            final NoClassDefFoundError err = new NoClassDefFoundError( e.getMessage() );
            throw err;
        }
    }
}
