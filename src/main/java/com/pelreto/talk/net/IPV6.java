/*
 * Static checks on 16-byte InetAddress values, for the unspecified address :: and the loopback
 * address ::1.
 */
package com.pelreto.talk.net;

import java.net.InetAddress;

public class IPV6 {

    public static boolean isIPV6(InetAddress address) {
        boolean isIPV6 = false;
        if (address != null) {
            byte[] array = address.getAddress();
            if ((array != null) && (array.length == 16)) {
                isIPV6 = true;
            }
        }
        return isIPV6;
    }
    
    public static boolean isAnyAddress(InetAddress address) {
        if (!isIPV6(address)) return false;
        byte[] array = address.getAddress();
        byte bits = (byte)0x00;
        for (int i = 0; i < 16; i++) {
            // ORing every byte leaves zero only when all sixteen bytes are zero.
            bits |= array[i];
        }
        return (bits == (byte)0x00) ? true : false;
    }
    
    public static boolean isLoopbackAddress(InetAddress address) {
        if (!isIPV6(address)) return false;
        byte[] array = address.getAddress();
        byte bits = (byte)0x00;
        for (int i = 0; i < 15; i++) {
            bits |= array[i];
        }
        // Loopback needs the first fifteen bytes to be zero and the last to equal 1.
        return ((bits == (byte)0x00) && (array[15] == (byte)0x01)) ? true : false;
    }
    
    private IPV6() {
    }
}
