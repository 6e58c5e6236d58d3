/*
 * Models one HTTP request as a start line of method, resource and version, plus the headers and
 * body inherited from HTTPMessage. An incoming request is built with the client address and filled
 * by read. Read takes the head through readHead, tokenizes the start line, parses the headers,
 * then reads exactly CONTENT-LENGTH body bytes. An outgoing request is built from its three parts
 * and turned into bytes by pack.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * Encapsulates information associated with an HTTP request.
 */
public class HTTPRequest extends HTTPMessage {
    
    private InetAddress clientAddress;
    private String method;
    private String resource;
    private String version;

    public HTTPRequest(InetAddress clientAddress) {
        this.clientAddress = clientAddress;
    }
    
    /**
     * Leaves the client address null, as for a request this side builds and sends.
     */
    public HTTPRequest(String method, String resource, String version) {
        this.method = method;
        this.resource = resource;
        this.version = version;
        this.clientAddress = null;
    }
    
    public void read(InputStream inputStream) throws IOException {
        try {
            BufferedReader reader = readHead(inputStream);
            String headerLine = reader.readLine();
            if (headerLine == null) {
                throw new IOException("header line null");
            }
            // "get /a HTTP/1.0" gives method "GET", resource "/a" and version "HTTP/1.0". Fewer
            // than three tokens throw an IOException.
            StringTokenizer tokenizer = new StringTokenizer(headerLine, " ");
            method = tokenizer.nextToken().toUpperCase().trim();
            resource = tokenizer.nextToken().trim();
            version = tokenizer.nextToken().toUpperCase().trim();
            headers.read(reader);
            // Must follow headers.read, since the body length comes from the parsed
            // CONTENT-LENGTH; when that header is absent, no body is read.
            body.read(inputStream, getContentLength());
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception ex) {
            DBG.msg(ex);
            throw new IOException(ex.toString());
        }
    }
    
    public InetAddress getClientAddress() {
        return clientAddress;
    }
    
    public String getMethod() {
        return method;
    }
    
    public String getResource() {
        return resource;
    }
    
    public String getVersion() {
        return version;
    }

    /**
     * Writes the start line, the headers and the blank line that ends them, encoded with the
     * platform default charset; the body bytes are not included.
     */
    public byte[] pack() {
        StringBuffer buffer = new StringBuffer(512);
        buffer.append(method);
        buffer.append(" ");
        buffer.append(resource);
        buffer.append(" ");
        buffer.append(version);
        buffer.append("\r\n");
        headers.pack(buffer);        
        buffer.append("\r\n");
        return buffer.toString().getBytes();
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("HTTPMessage.Request[").append(clientAddress).append(" ");
        buffer.append(method).append(" ");
        buffer.append(resource).append(" ");
        buffer.append(version).append("]");
        return buffer.toString();
    }

}
