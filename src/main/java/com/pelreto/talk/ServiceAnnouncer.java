/*
 * Always runs the advertiser in announce mode, publishing the records with non-zero TTLs.
 */
package com.pelreto.talk;

final class ServiceAnnouncer extends ServiceAdvertiser {

    ServiceAnnouncer(String name, String address, int port) {
        super(name, address, port);
        announce = true;
    }
}
