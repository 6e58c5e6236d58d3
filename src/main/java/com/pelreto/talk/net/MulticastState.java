package com.pelreto.talk.net;

import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Shared by the multicast lookup, its receiver and its sender. done changes only under this
 * object's lock.
 */
final class MulticastState {
    InetAddress     group;
    MulticastSocket socket;
    int             port;
    Thread          sender;
    InetAddress     address;
    boolean         done;
}
