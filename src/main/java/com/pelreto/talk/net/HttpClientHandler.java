/*
 * Serves one HTTP exchange on an accepted socket from its own daemon thread: start() launches
 * run(), which reads a single HTTPRequest, asks the handler for a response, writes the packed head
 * followed by the data, and then closes the streams and the socket. A null handler or a null
 * response gets a 501 Not Implemented reply, and any failure along the way is reported through
 * DBG.msg before the cleanup still runs.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

final class HttpClientHandler implements Runnable {

    private final Socket socket;
    private final HTTPServerHandler handler;

    HttpClientHandler(final Socket s, final HTTPServerHandler h) {
        socket = s;
        handler = h;
    }

    public final void start() {
        final Thread t;

        t = new Thread(this, "HTTPClient");
        t.setPriority(Thread.NORM_PRIORITY);
        t.setDaemon(true);
        t.start();
    }

    public final void run() {
        if (socket == null) {
            return;
        }

        final InetAddress address = socket.getInetAddress();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();

            final HTTPRequest request = new HTTPRequest(address);
            request.read(in);

            HTTPResponse response = null;
            if (handler != null) {
                response = handler.handle(request);
            }
            if (response == null) {
                response = new HTTPResponse("HTTP/1.0", 501, "Not Implemented");
            }

            final byte[] head = response.pack();
            final byte[] body = response.getData();

            out.write(head);
            out.write(body);
            out.flush();
        } catch (final Exception e) {
            DBG.msg(e);
        }
        // cleanup
        try {
            // Each close sits in its own try, so a failure on one stream still lets the other
            // stream and the socket be closed.
            if (out != null) {
                out.close();
            }
        } catch (final IOException e) {
        }
        try {
            if (in != null) {
                in.close();
            }
        } catch (final IOException e) {
        }
        try {
            socket.close();
        } catch (final IOException e) {
        }
    }
}
