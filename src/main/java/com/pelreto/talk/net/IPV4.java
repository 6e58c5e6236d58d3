/*
 * Static helpers for IPv4 addresses: type and special-address checks on InetAddress, and
 * conversion between dotted text and the 32-bit value held in a long. Both conversions go through
 * 32-character binary strings, eight digits per part.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.net.InetAddress;
import java.util.StringTokenizer;

public class IPV4 {

    /**
     * An address counts as IPv4 only when its raw form has exactly four bytes.
     */
    public static boolean isIPV4(InetAddress address) {
        boolean isIPV4 = false;
        if (address != null) {
            byte[] array = address.getAddress();
            if ((array != null) && (array.length == 4)) {
                isIPV4 = true;
            }
        }
        return isIPV4;
    }
    
    public static boolean isAnyAddress(InetAddress address) {
        boolean isAnyAddress = false;
        if (isIPV4(address)) {
            String host = address.getHostAddress();
            long l = getDecimalValue(host);
            if (l == 0) {
                isAnyAddress = true;
            }
        }
        return isAnyAddress;
    }
    
    public static boolean isLoopbackAddress(InetAddress address) {
        boolean isLoopbackAddress = false;
        if (isIPV4(address)) {
            byte[] array = address.getAddress();
            // Any address whose first byte is 127 counts as loopback, not just 127.0.0.1.
            if (array[0] == 127) {
                isLoopbackAddress = true;
            }
        }
        return isLoopbackAddress;
    }
    
    public static long getDecimalValue(String dotValue) throws IllegalArgumentException {
        long l = 0;
        try {
            StringTokenizer tokenizer = new StringTokenizer(dotValue, ".");
            String decimal1 = tokenizer.nextToken();
            String decimal2 = tokenizer.nextToken();
            String decimal3 = tokenizer.nextToken();
            String decimal4 = tokenizer.nextToken();
            String binary1 = Integer.toBinaryString(Integer.parseInt(decimal1));
            String binary2 = Integer.toBinaryString(Integer.parseInt(decimal2));
            String binary3 = Integer.toBinaryString(Integer.parseInt(decimal3));
            String binary4 = Integer.toBinaryString(Integer.parseInt(decimal4));
            while (binary1.length() < 8) binary1 = "0" + binary1;
            while (binary2.length() < 8) binary2 = "0" + binary2;
            while (binary3.length() < 8) binary3 = "0" + binary3;
            while (binary4.length() < 8) binary4 = "0" + binary4;
            String binaryValue = binary1;
            binaryValue += binary2;
            binaryValue += binary3;
            binaryValue += binary4;
            // Parsing in base 2 into a long keeps values above 2147483647 positive, as the
            // example's value is.
            l = Long.parseLong(binaryValue, 2);
        }
        catch (Exception ex) {
            DBG.msg(ex);
            throw new IllegalArgumentException();
        }
        return l;
    }
    
    public static String getDOTValue(long decimalValue) {
        String binaryValue = Long.toBinaryString(decimalValue);
        while (binaryValue.length() < 32) binaryValue = "0" + binaryValue;
        String binary1 = binaryValue.substring(0, 8);
        String binary2 = binaryValue.substring(8, 16);
        String binary3 = binaryValue.substring(16, 24);
        String binary4 = binaryValue.substring(24, 32);
        int decimal1 = Integer.parseInt(binary1, 2);
        int decimal2 = Integer.parseInt(binary2, 2);
        int decimal3 = Integer.parseInt(binary3, 2);
        int decimal4 = Integer.parseInt(binary4, 2);
        return "" + decimal1 + "." + decimal2 + "." + decimal3 + "." + decimal4;
    }

    private IPV4() {
    }
}
