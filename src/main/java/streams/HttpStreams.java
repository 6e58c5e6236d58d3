package streams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Streams of an HTTP connection.
 */
public final class HttpStreams {

  /** the input stream of the connection's reply */
  public static InputStream gis(HttpURLConnection con) throws IOException {
    return con.getInputStream();
  }

  private HttpStreams() {
  }
}
