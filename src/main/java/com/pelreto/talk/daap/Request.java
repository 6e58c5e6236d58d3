/*
 * Base for requests whose invoke does the network work. fetchDmap is the shared helper: it
 * downloads a URL over HTTP with DAAP headers, undoes gzip or deflate encoding and wraps the bytes
 * in an unparsed DmapContainer. Callers still call parse on the result. isHttpOk tests a boxed
 * status code for 200.
 */
package com.pelreto.talk.daap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public abstract class Request {

  public abstract void invoke() throws IOException;
  
  
  static DmapContainer fetchDmap(URL url) throws IOException {
    DmapContainer res = new DmapContainer(new byte[0]);
    InputStream sis = null;
    ByteArrayOutputStream baos = null;
    try {
      HttpURLConnection con = (HttpURLConnection)url.openConnection();
      con.setAllowUserInteraction(false);
      con.setRequestProperty("Viewer-Only-Client", "1");
      con.setRequestProperty("Client-Daap-Version", "3.10");
      con.setRequestProperty("Accept-Encoding", "gzip,deflate");
      con.setUseCaches(false);
      con.connect();
      final int rc = con.getResponseCode();
      // Status 401 and above becomes an IOException carrying the code and message; lower codes
      // fall through and their body is read.
      if (rc >= HttpURLConnection.HTTP_UNAUTHORIZED) {
        throw new IOException(rc + " " + con.getResponseMessage());
      }
      final String enc = con.getContentEncoding();
      if ("gzip".equalsIgnoreCase(enc)) {
        sis = new GZIPInputStream(con.getInputStream());
      } else if ("deflate".equalsIgnoreCase(enc)) {
        // Inflater(true) expects raw deflate data with no zlib header or checksum.
        sis = new InflaterInputStream(con.getInputStream(), new Inflater(true));
      } else {
        sis = con.getInputStream();
      }
      baos = new ByteArrayOutputStream(512);
      byte[] tmp = new byte[512];
      int len = 0;
      while ((len = sis.read(tmp)) != -1) {
        baos.write(tmp, 0, len);
      }
      baos.flush();
      
      res = new DmapContainer(baos.toByteArray());
      
    } catch (IOException ioe) {
      throw ioe;
    } catch (Exception e) {
      // Non-IO failures, such as a ClassCastException when the URL isn't HTTP, are rewrapped so
      // callers only handle IOException.
      throw new IOException(e.getMessage());
    } finally {
      try {
        if (sis != null) sis.close();
      } catch (IOException ioe) { /* ignore */ }
      try {
        if (baos != null) baos.close();
      } catch (IOException ioe) { /* ignore */ }
    }
    return res;
  }

  
  /**
   * Null counts as not OK, and only exactly 200 returns true.
   */
  static boolean isHttpOk(Integer httpCode) {
    boolean ok = false;
    if (httpCode != null) {
      ok = (httpCode.intValue() == HttpURLConnection.HTTP_OK);
    }
    return ok;
  }

  
}
