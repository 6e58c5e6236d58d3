/*
 * Address found by a lookup worker, and a done flag its waiting caller checks.
 */
package com.pelreto.talk.net;

import java.net.InetAddress;

final class LookupResult {
    InetAddress address;
    boolean     done;
}
