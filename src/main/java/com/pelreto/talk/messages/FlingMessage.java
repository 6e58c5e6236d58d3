package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;
import com.pelreto.talk.net.IPV4;
import com.pelreto.x.DBG;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Describes a url with a multimedia
 * document that the client should "jump to" even though it might not 
 * complete based upon all of the media attributes.
 * 
 *
 */
public class FlingMessage extends BasicMessage {
    /**
     * A well-known message type id for sending an url-based multimedia
     */
    public static final int ID = 50501;

    /**
     * Constants for the transport type for how to serve the media object
     */
    public static final int HTTP = 1;
    /**
     * getURL treats every value other than HTTPS as http, including the unset default 0.
     */
    public static final int HTTPS = 2;
    
    private long serverAddress;
    private int serverPort;
    private int protocol;
    private int mimeType;

    /**
     * Creates a client fling message object.
     */
    public FlingMessage()
    {
        this(null, ID);
    }
    
    public FlingMessage(Participant from)
    {
        this(from, ID);
    }
    
    protected FlingMessage(Participant from, int msgID)
    {
        // The payload is 20 bytes: the serverAddress long (8) plus serverPort, protocol and
        // mimeType ints (12). This must change together with read() and write().
        super(from, msgID, 5*4);        
    }

    /**
     * @return The decimal (non-engineering) address to where the file resides
     */
    public long getServerAddress() {
        return serverAddress;
    }

    /**
     * @param serverAddress The non-engineering server address to access 
     * the file
     */
    public void setServerAddress(long serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * @return The port where the server can be accessed by the specified 
     * {@link #getProtocol() protocol}
     */
    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int mediaPort) {
        this.serverPort = mediaPort;
    }

    /**
     * @return The protocol for accessing the media file such as HTTP or HTTPS
     */
    public int getProtocol() {
        return protocol;
    }

    /**
     * @param protocol The transport protocol for accessing the file
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * @return The mime type of the media
     */
    public int getMimeType() {
        return mimeType;
    }

    /**
     * @param mimeType The mime type
     */
    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * A handy way to get the server url from the address, port and protocol
     * 
     * @return The url or null if there was an unacceptable error
     */
    public URL getURL() throws MalformedURLException
    {
        URL url = null;
        try {            
            // Any protocol other than HTTPS, including HTTP and 0, produces an http URL.
            String type = protocol == HTTPS ? "https" : "http";
            String address = IPV4.getDOTValue(serverAddress);
            int port = serverPort;
            // The empty file part leaves a URL of scheme, dotted host and port only.
            url = new URL(type, address, port, "");                  
        }
        catch(MalformedURLException murlx) {
            // A MalformedURLException is passed to the caller, while any other failure goes to
            // DBG.msg, and url is then returned as null.
            throw murlx;
        }
        catch(Exception ex) {
            DBG.msg(ex);
        }
        return url;
    }

    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        super.read();        
        // This read order must mirror write(): long address, then port, protocol and mimeType
        // ints.
        serverAddress = readLONG();
        serverPort = readINT();
        protocol = readINT();
        mimeType = readINT();
    }
    
    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        super.write();
        writeLONG(serverAddress);
        writeINT(serverPort);
        writeINT(protocol);
        writeINT(mimeType);
    }
    
}
