package com.pelreto.talk.net;

import com.pelreto.x.DBG;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HTTPHeaders {

    // Field names are matched in any case, as HTTP has them.
    private Map fields = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    
    public HTTPHeaders() {
    }
    
    /**
     * Reads lines up to the first blank line or end of stream. A line without a colon is logged
     * and skipped.
     */
    public void read(BufferedReader reader) throws IOException {
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    break;
                }
                int colon = line.indexOf(":");
                if (colon != -1) {
                    // The line is split at the first colon, so "Host: a:80" gives "Host" and
                    // "a:80". Names keep their first spelling and a repeated name, in any case, keeps
                    // its last value.
                    String name = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    fields.put(name, value);
                }
                else {
                    DBG.msg("WARNING: BAD HTTP HEADER: " + line);
                }
            }
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
    
    public String getFieldValue(String name) {
        String value = null;
        // Gives null for a null name or a name not read or set.
        if ((name != null) && (!fields.isEmpty())) {
            value = (String)fields.get(name);
        }
        return value;
    }

    public void setFieldValue(String name, String value) {
        // Null names or values are ignored, so no stored value is null.
        if ((name != null) && (value != null)) {
            fields.put(name, value);
        }
    }

    /**
     * Appends one "name:value\r\n" per field in name order. No blank line is added; the caller
     * ends the header block.
     */
    public void pack(StringBuffer buffer) {
        if (buffer == null) return;
        Iterator itr = fields.keySet().iterator();
        while ((itr != null) && (itr.hasNext())) {
            String name = (String)itr.next();
            String value = (String)fields.get(name);
            if ((name != null) && (value != null)) {
                buffer.append(name);
                buffer.append(":");
                buffer.append(value);
                buffer.append("\r\n");
            }
        }
    }
}
