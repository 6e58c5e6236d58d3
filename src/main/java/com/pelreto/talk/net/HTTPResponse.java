/*
 * Models one HTTP response as a status line of version, code and message, plus the inherited
 * headers and body. Read parses an incoming response through readHead and HTTPBody. Pack renders
 * the status line and headers of a response built with the three-argument constructor.
 */
package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class HTTPResponse extends HTTPMessage {

    private String version;
    private int code;
    private String message;
    
    /**
     * Leaves code at 0 and version and message null until read fills them.
     */
    public HTTPResponse() {
    }

    public HTTPResponse(String version, int code, String message) {
        this.version = version;
        this.code = code;
        this.message = message;
    }
    
    public void read(InputStream inputStream) throws IOException {
        try {
            BufferedReader reader = readHead(inputStream);
            String headerLine = reader.readLine();
            if (headerLine == null) {
                throw new IOException("header line null");
            }
            StringTokenizer tokenizer = new StringTokenizer(headerLine, " ");
            version = tokenizer.nextToken().toUpperCase().trim();
            // A missing or non-numeric code throws an IOException. The message may be empty.
            code = Integer.parseInt(tokenizer.nextToken().trim());
            // Only the first word after the code is kept, so "HTTP/1.0 404 Not Found" gives the
            // message "Not".
            message = tokenizer.hasMoreTokens() ? tokenizer.nextToken().trim() : "";
            headers.read(reader);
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

    public String getVersion() {
        return version;
    }
    
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
    
    /**
     * The body is not written here; the output ends with the blank line after the headers and is
     * encoded in the platform default charset.
     */
    public byte[] pack() {
        StringBuffer buffer = new StringBuffer(512);
        buffer.append(version);
        buffer.append(" ");
        buffer.append(code + "");
        buffer.append(" ");
        buffer.append(message);
        buffer.append("\r\n");
        headers.pack(buffer);        
        buffer.append("\r\n");
        return buffer.toString().getBytes();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("HTTPMessage.Response[").append(version).append(" ");
        buffer.append(code).append(" ").append(message).append("]");
        return buffer.toString();
    }

}
