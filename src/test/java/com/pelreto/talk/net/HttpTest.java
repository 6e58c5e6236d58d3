/*
 * Runs the talk HTTP classes against each other on the LAN. The first test starts an HTTPServer
 * whose handler logs each request and picks its answer by resource. It then checks a GET client
 * fetch, a null answer and a throwing handler, the last two over raw sockets. The second test
 * parses a request and a response straight from byte streams, with no network.
 */
package com.pelreto.talk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelreto.talk.Lan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpTest {

  @BeforeClass
  public static void inLan() throws Exception {
    Lan.check();
  }

  @Test
  public void serverAnswersWhatGetAsks() throws Exception {
    final List<String> seen = new ArrayList<String>();
    // A one-element array lets the anonymous handler set a flag, because captured locals must be
    // effectively final.
    final boolean[] connected = new boolean[1];
    final HTTPServer server = new HTTPServer();
    server.open(new HTTPServerHandler() {
      public HTTPResponse handle(HTTPRequest request) {
        seen.add(request.getMethod() + " " + request.getResource());
        // A null response is expected to reach the client as a 501 with an empty body, as the
        // /none request below asserts.
        if (request.getResource().equals("/none")) return null;
        // When the handler throws, the client is expected to see the connection closed with no
        // bytes at all, as the /fail request below asserts.
        if (request.getResource().equals("/fail")) throw new IllegalStateException("handler fails");
        final HTTPResponse response = new HTTPResponse("HTTP/1.0", 200, "OK");
        response.setData("hello".getBytes(), "text/plain");
        return response;
      }

      public void httpconnection(int state) {
        // Any other state sets the flag back to false, so the flag holds only the latest state
        // reported.
        connected[0] = state == CONNECTED;
      }
    });
    try {
      assertTrue(Lan.await(() -> connected[0]));
      final GET get = new GET();
      final InputStream body = get.open(new URL("http://" + server.getAddress() + ":" + server.getPort() + "/files/a?x=1"));
      assertEquals("hello", new String(body.readAllBytes()));
      get.close();
      // The query "?x=1" is not part of the resource the handler sees, so the log holds "GET
      // /files/a".
      assertEquals("GET /files/a", seen.get(0));

      try (Socket socket = new Socket(server.getAddress(), server.getPort())) {
        socket.getOutputStream().write("GET /none HTTP/1.0\r\n\r\n".getBytes());
        final HTTPResponse response = new HTTPResponse();
        response.read(socket.getInputStream());
        assertEquals(501, response.getCode());
        assertEquals(0, response.getData().length);
      }
      try (Socket socket = new Socket(server.getAddress(), server.getPort())) {
        // The timeout makes the read throw instead of hanging if the server neither answers nor
        // closes after the handler fails.
        socket.setSoTimeout(3000);
        socket.getOutputStream().write("GET /fail HTTP/1.0\r\n\r\n".getBytes());
        assertEquals(-1, socket.getInputStream().read());
      }
    } finally {
      // Closing in finally frees the port even when an assertion fails.
      server.close();
    }
  }

  @Test
  public void readsRequestsAndResponsesFromStreams() throws Exception {
    final HTTPRequest request = new HTTPRequest(null);
    request.read(new ByteArrayInputStream("GET /api?action=g&id=x HTTP/1.0\r\nContent-Length: 2\r\n\r\nok".getBytes()));
    final HTTPRequestAdapter adapter = new HTTPRequestAdapter(request);
    // The request line "GET /api?action=g&id=x" gives the action "api", the path without its slash
    // and query, while the query pairs become attributes.
    assertEquals("api", adapter.action);
    assertEquals("x", adapter.getAttribute("id"));
    assertEquals("g", adapter.getAttribute("action"));
    // Content-Length: 2 limits the body to the two bytes "ok".
    assertEquals("ok", new String(request.getData()));

    final HTTPResponse response = new HTTPResponse();
    // Reading the upper-case CONTENT-LENGTH still yields the 5-byte body, and "X-Where: a:80"
    // keeps its second colon, so only the first colon splits the name from the value.
    response.read(new ByteArrayInputStream("HTTP/1.1 404 Missing\r\nCONTENT-LENGTH: 5\r\nX-Where: a:80\r\n\r\nhello".getBytes()));
    assertEquals("HTTP/1.1", response.getVersion());
    assertEquals(404, response.getCode());
    assertEquals("Missing", response.getMessage());
    assertEquals("a:80", response.headers.getFieldValue("X-Where"));
    assertEquals("hello", new String(response.getData()));
  }
}
