package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * GET performs a non-conforming HTTP GET operation.  By "non-conforming"
 * we mean that the GET request is an HTTP 1.0 GET request, but
 * is terminated after the HTML header (CR-LF-CR-LF is found)
 * with the socket left open.  This class returns an input stream
 * so the caller can read the content of the request.
 */
public class GET {

    /**
     * Each GET stays here from open() until close(), so cleanup() can force its socket shut.
     * Access is guarded by locking the set itself.
     */
    private static final Set openConnections = new HashSet();

    /**
     * Closes every connection still open. The set is copied and emptied under the lock, then each
     * close() runs outside it. Its own remove then finds nothing.
     */
    public static void cleanup() {
    
        GET[] getArray = new GET[0];
        synchronized (openConnections) {
            getArray = (GET[])openConnections.toArray(getArray);
            openConnections.clear();
        }
        
        if (getArray != null) {
            for (int i = 0; i < getArray.length; i++) {
                GET get = getArray[i];
                if (get != null) {
                    DBG.msg("GET: FORCE CLOSE " + get);
                    get.close();
                }
            }
        }
    }
    
    
    private Socket socket = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    
    /**
     * Performs the HTTP GET operation
     * @result input stream (data/content section of file)
     */
    public InputStream open(URL url) throws IOException {

        synchronized (openConnections) {
            openConnections.add(this);
        }

        try {
            // get port, host and path from URL...
            int port = url.getPort();
            // URL.getPort() gives -1 when the URL names no port, and HTTP's default of 80 is used
            // instead.
            if (port < 0) {
                port = 80;
            }
            String host = url.getHost();
            // Only the path is sent, so any query or fragment is dropped. An empty path becomes
            // "/".
            String path = url.getPath();

            // sanitize...
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            
            // open socket, write get, and get caller dataStream...
            socket = new Socket(host, port);
            socket.setKeepAlive(false);
            // Reads block at most 7.5 seconds and then throw SocketTimeoutException, an
            // IOException. This holds here and in the caller's later reads.
            socket.setSoTimeout(7500);
            outputStream = socket.getOutputStream();
            PrintWriter writer = new PrintWriter(outputStream, false);
            // The request is only the request line and a blank line. No headers are sent.
            writer.print("GET " + path + " HTTP/1.0\r\n");
            writer.print("\r\n");
            writer.flush();
            inputStream = socket.getInputStream();

            // read through header until a blank line is found (CRLFCRLF)...
            StringBuffer buffer = new StringBuffer();
            // The buffer holds the current line and is cleared at each CRLF, so length 2 at a CRLF
            // means an empty line. For example, "HTTP/1.0 200 OK\r\n" clears it and the next
            // "\r\n" stops the loop, leaving the stream at the first content byte.
            for (int c = 0; (c = inputStream.read()) != -1;) {
                buffer.append((char)c);
                int max = buffer.length();
                if (max > 1) {
                    char t = buffer.charAt(max - 2);
                    char u = buffer.charAt(max - 1);
                    if (isCrLf(t, u)) {
                        if (max == 2) break;
                        buffer.setLength(0);
                    } 
                }
            }
            
            // return caller dataStream...
        }
        catch (IOException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // Other failures are logged and the stream, possibly null, is still returned.
            DBG.msg(ex);
        }

        return inputStream;
    }
    
    /**
     * Closes the streams and the socket and forgets this connection
     */
    public void close() {

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        catch (IOException ex) {
        }
        
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        catch (IOException ex) {
        }

        try {
            if (socket != null) {
                socket.close();
            }
        }
        catch (IOException ex) {
        }

        inputStream = null;
        outputStream = null;
        socket = null;

        synchronized (openConnections) {
            openConnections.remove(this);
        }
    }

    private static boolean isCrLf(char t, char u) {
        if ((t == '\r') && (u == '\n')) {
            return true;
        }
        return false;
    }


}
