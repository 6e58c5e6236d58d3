package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * HTTPMessage provides the abstraction necessary
 * to interpret an HTTP message as either a Request or Response.
 */
public abstract class HTTPMessage {

    private static String LINE_END = "\r\n";
    private static String SPACE = " ";
    private static String COLON = ":";
    
    public final HTTPHeaders headers = new HTTPHeaders();
    public final HTTPBody body = new HTTPBody();
    
    /**
     * Package-private, so only subclasses in this package can be created.
     */
    HTTPMessage() {
    }
    
    public abstract void read(InputStream inputStream) throws IOException;
    
    /**
     * Reads the start line and the headers, through the blank line that ends them, one byte at a
     * time, so that the body is still in the stream for HTTPBody.read.
     */
    static BufferedReader readHead(InputStream inputStream) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream(512);
        int lineLength = 0;
        for (int c = 0; (c = inputStream.read()) != -1;) {
            head.write(c);
            if (c == '\n') {
                if (lineLength == 0) break;
                lineLength = 0;
            }
            else if (c != '\r') {
                lineLength++;
            }
        }
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(head.toByteArray())));
    }
    
    /**
     * Gives 0 when CONTENT-LENGTH, in any case, is absent or not a number; the parse failure is
     * logged.
     */
    public int getContentLength() {
        int contentLength = 0;
        try {
            String contentLengthString = headers.getFieldValue("CONTENT-LENGTH");
            if (contentLengthString != null) {
                contentLength = Integer.parseInt(contentLengthString);
            }
        }
        catch (Exception ex) {
            DBG.msg(ex);
        }
        return contentLength;
    }
    
    public abstract byte[] pack();
    
    public byte[] getData() {
        return body.getData();
    }
    
    public void setData(
        byte[] data, String contentType) throws IllegalArgumentException {

        if ((data == null) || (contentType == null)) {
            throw new IllegalArgumentException();
        }
        
        // The header and body are set together, so CONTENT-LENGTH always matches the new data.
        headers.setFieldValue("CONTENT-LENGTH", "" + data.length);
        headers.setFieldValue("CONTENT-TYPE", contentType);
        body.setData(data);
    }
    
    public void setData(byte[] data) throws IllegalArgumentException {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        headers.setFieldValue("CONTENT-LENGTH", "" + data.length);
        body.setData(data);
    }

}
