/*
 * Runs a small HTTP listener on its own daemon thread. Open starts the thread, run binds a server
 * socket on a free port and hands each accepted connection to an HttpClientHandler on a new daemon
 * thread, and close shuts the socket, which ends the accept loop. The handler hears CONNECTED once
 * the port is known and DISCONNECTED when the loop stops.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class HTTPServer implements Runnable {
    
    private HTTPServerHandler handler;
    private ServerSocket serverSocket;
    private Thread thread;
    private String address;
    private int port;

    public void open(HTTPServerHandler handler) {
        
        DBG.msg("HTTPServer.open");
        
        this.handler = handler;
        
        InetAddress address = Network.getLocalAddress();
        this.address = (address != null ? address.getHostAddress() : null);
        
        // The name shows port 0 here, because port is set only once run has bound the socket.
        thread = new Thread(this, "HTTPServer:" + this.address + ":" + this.port);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }
    
    /**
     * Gives 0 until the listening thread has bound its socket.
     */
    public int getPort() {
        return port;
    }
    
    public String getAddress() {
        return address;
    }
    
    public void run() {

        DBG.msg("" + Thread.currentThread().getName() + " running...");

        try {
            // Port 0 lets the system pick any free port, which is read back just below.
            serverSocket = new ServerSocket(0);
            serverSocket.setSoTimeout(0);
            this.port = serverSocket.getLocalPort();
            
            if (handler != null) {
                handler.httpconnection(HTTPServerHandler.CONNECTED);
            }

            // spawn client sockets...
            while (true) {
                Socket socket = serverSocket.accept();
                HttpClientHandler clientSocketHandler = new HttpClientHandler(socket, handler);
                Thread thread = new Thread(clientSocketHandler, "HTTPClient");
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.setDaemon(true);
                thread.start();
            }
        }
        catch (SocketException ex) {
        }
        catch (Exception ex) {
            DBG.msg(ex);
        }
        if (handler != null) {
            handler.httpconnection(HTTPServerHandler.DISCONNECTED);
        }
        DBG.msg("" + Thread.currentThread().getName() + " done");
    }
    
    public void close() {
        try {
            if (serverSocket != null) {
                // Closing the socket makes a blocked accept throw SocketException, which run
                // swallows before reporting DISCONNECTED; the join then waits at most 500 ms for
                // that to happen.
                serverSocket.close();
            }
            if (thread != null) {
                thread.join(500);
            }
        }
        catch (Exception ex) {
            DBG.msg(ex);
        }
        thread = null;
        serverSocket = null;
        DBG.msg("HTTPServer.close");
    }
}
