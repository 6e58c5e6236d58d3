/*
 * Keeps the WifiManager passed to Network.open and, when asked, one non-reference-counted
 * multicast lock, releasing both in close(); the methods are synchronized because the Wi-Fi lookup
 * thread reads the manager.
 */
package com.pelreto.talk.net;

import android.net.wifi.WifiManager;

import com.pelreto.x.DBG;

final class WifiController {
    private WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;

    final synchronized void open(final WifiManager wman, final boolean lock) {
        DBG.msg( "WiFi.open" );

        wifiManager = wman;
        if (wifiManager != null && lock) {
            // Creates and acquires the lock only when none is held, so repeated opens keep a
            // single lock that one release frees.
            if (multicastLock == null) {
                final String tag = Network.class.getName();
                multicastLock = wifiManager.createMulticastLock( tag );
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
        wifiManager = null;

        DBG.msg( "WiFi.close" );
    }
}
