/*
 * Holds the raw bytes of an HTTP message body, filled either by reading an exact byte count from a
 * stream or through setData.
 */
package com.pelreto.talk.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class HTTPBody {

    private byte[] data = new byte[0];
    
    public HTTPBody() {
    }

    /**
     * Replaces data with exactly length bytes from the stream; a length of zero or less gives an
     * empty array, and any failure resets data to empty before the exception leaves.
     */
    public void read(InputStream inputStream, int length) throws IOException {
        try {
            data = new byte[0];
            if (length > 0) {
                byte[] chunk = new byte[Math.min(length, 8192)];
                ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
                int remaining = length;
                while (remaining > 0) {
                    // A read never asks past the remaining count, so with length 10000 the buffer
                    // is 8192 and the reads ask for 8192, then 1808, leaving later bytes in the
                    // stream.
                    int count = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
                    if (count < 0) {
                        throw new EOFException();
                    }
                    collected.write(chunk, 0, count);
                    remaining -= count;
                }
                data = collected.toByteArray();
            }
        }
        catch (IOException e) {
            data = new byte[0];
            throw e;
        }
        catch (Exception e) {
            data = new byte[0];
            throw new IOException(e.getMessage());
        }
    }
    
    public byte[] getData() {
        return data;
    }
    
    public void setData(byte[] data) {
        this.data = data;
    }
}
