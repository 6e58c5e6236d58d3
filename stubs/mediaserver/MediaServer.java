/*
 * Pairs with each remote that jmDNS resolves under the touch-remote type, then answers that
 * remote's HTTP requests with DMAP bytes built by tag, value and text. The constructor splits each
 * track at its last colon, binds the JDK server to the first non-loopback IPv4 address and starts
 * listening for remotes. serviceResolved starts one pair thread per remote name, which stores the
 * GUID from the remote's reply and registers the touch-able service after the first success. serve
 * handles each request under the object's monitor, and every path except /login and /content-codes
 * needs a session-id that login gave out.
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Stand-in for the media-library server that the DACP remote pairs with and controls, a host
 * program these machines lack. On this machine's LAN address (see stubs/lan) it pairs with each
 * remote that jmDNS finds, announces itself as a touch-able service, and serves logins, its one
 * library and playback control as plain DMAP over the JDK's HTTP server. Tracks are a name and a
 * length; nothing is played, but the position runs while "playing".
 */
public class MediaServer implements ServiceListener {

  private static final String REMOTES = "_touch-remote._tcp.local.";
  private static final String SERVERS = "_touch-able._tcp.local.";

  /** the tags served: code, name and DMAP type (1 byte, 3 short, 5 int, 7 long, 9 string, 12 list) */
  private static final Object[][] CODES = {
    {"mstt", "dmap.status", 5}, {"mlog", "dmap.loginresponse", 12}, {"mlid", "dmap.sessionid", 5},
    {"avdb", "daap.serverdatabases", 12}, {"mlcl", "dmap.listing", 12},
    {"mlit", "dmap.listingitem", 12}, {"miid", "dmap.itemid", 5}, {"mper", "dmap.persistentid", 7},
    {"minm", "dmap.itemname", 9}, {"adbs", "daap.databasesongs", 12}, {"mikd", "dmap.itemkind", 1},
    {"cmst", "dmcp.playstatus", 12}, {"caps", "dacp.playerstate", 1}, {"asai", "daap.songalbumid", 7},
    {"cant", "dacp.remainingtime", 5}, {"cast", "dacp.tracklength", 5},
    {"mccr", "dmap.contentcodesresponse", 12}, {"mdcl", "dmap.dictionary", 12},
    {"mcnm", "dmap.contentcodesnumber", 5}, {"mcna", "dmap.contentcodesname", 9},
    {"mcty", "dmap.contentcodestype", 3}};

  private final String library;
  private final String[] names;
  private final int[] lengths;
  private final HttpServer http;
  private final JmDNS mdns;
  private final Set<String> remotes = new HashSet<String>();
  private final Set<Long> guids = new HashSet<Long>();
  private final Set<Integer> sessions = new HashSet<Integer>();
  private boolean announced;
  private int current;
  private boolean playing;
  private long position;
  private long positionAt;

  /** Starts serving: library is the name it pairs and announces under, each track "name:ms". */
  public MediaServer(String library, String... tracks) throws IOException {
    this.library = library;
    names = new String[tracks.length];
    lengths = new int[tracks.length];
    for (int i = 0; i < tracks.length; i++) {
      names[i] = tracks[i].substring(0, tracks[i].lastIndexOf(':'));
      lengths[i] = Integer.parseInt(tracks[i].substring(tracks[i].lastIndexOf(':') + 1));
    }
    final InetAddress lan = lanAddress();
    http = HttpServer.create(new InetSocketAddress(lan, 0), 0);
    http.createContext("/", this::serve);
    http.start();
    mdns = JmDNS.create(lan, library);
    mdns.addServiceListener(REMOTES, this);
  }

  public String getAddress() {
    return http.getAddress().getAddress().getHostAddress();
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  /** how many remotes have paired */
  public synchronized int pairings() {
    return guids.size();
  }

  public void close() throws IOException {
    mdns.unregisterAllServices();
    mdns.close();
    http.stop(0);
  }

  public void serviceAdded(ServiceEvent event) {
    mdns.requestServiceInfo(event.getType(), event.getName(), 1);
  }

  public void serviceRemoved(ServiceEvent event) {
  }

  /** pairs once with each remote, on a thread of its own */
  public void serviceResolved(ServiceEvent event) {
    final ServiceInfo remote = event.getInfo();
    synchronized (this) {
      if (remote.getInet4Addresses().length == 0 || !remotes.add(remote.getName())) {
        return;
      }
    }
    new Thread(() -> pair(remote), "pair " + remote.getName()).start();
  }

  private void pair(ServiceInfo remote) {
    try {
      final String code = String.format("%04d", new java.util.Random().nextInt(10000));
      final URL url = new URL("http://" + remote.getInet4Addresses()[0].getHostAddress() + ":"
        + remote.getPort() + "/pair?pairingcode=" + code + "&servicename="
        + URLEncoder.encode(library, "UTF-8"));
      final byte[] reply;
      try (InputStream in = url.openStream()) {
        reply = in.readAllBytes();
      }
      final int cmpg = new String(reply, StandardCharsets.ISO_8859_1).indexOf("cmpg");
      final long guid = ByteBuffer.wrap(reply, cmpg + 8, 8).getLong();
      final boolean announce;
      synchronized (this) {
        guids.add(guid);
        announce = !announced;
        announced = true;
      }
      System.out.println("PAIRED " + remote.getName() + " " + Long.toHexString(guid));
      if (announce) {
        mdns.registerService(ServiceInfo.create(SERVERS, library, getPort(), ""));
      }
    } catch (Exception e) {
      System.out.println("PAIRING FAILED " + remote.getName() + " " + e);
      synchronized (this) {
        remotes.remove(remote.getName());
      }
    }
  }

  private void serve(HttpExchange exchange) throws IOException {
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    final String path = exchange.getRequestURI().getPath();
    final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    int status = 200;
    byte[] reply = null;
    synchronized (this) {
      if (path.equals("/login")) {
        reply = login(query.get("pairing-guid"));
      } else if (path.equals("/content-codes")) {
        reply = contentCodes();
      } else if (!sessions.contains((int) number(query.get("session-id")))) {
        status = 403;
      } else if (path.equals("/databases")) {
        reply = databases(library);
      } else if (path.matches("/databases/\\d+/items")) {
        reply = items();
      } else if (path.matches("/ctrl-int/\\d+/playstatusupdate")) {
        reply = tag("cmst", tag("mstt", value(200, 4)), tag("caps", value(playing ? 4 : 3, 1)),
          tag("asai", value(current + 1, 8)), tag("cant", value(lengths[current] - position(), 4)),
          tag("cast", value(lengths[current], 4)));
      } else if (path.matches("/ctrl-int/\\d+/playpause")) {
        move(position(), !playing);
      } else if (path.matches("/ctrl-int/\\d+/setproperty") && query.containsKey("dacp.playingtime")) {
        move(Math.min(number(query.get("dacp.playingtime")), lengths[current]), playing);
      } else if (path.matches("/ctrl-int/\\d+/cue") && "clear".equals(query.get("command"))) {
        move(0, false);
      } else if (path.matches("/ctrl-int/\\d+/cue") && "play".equals(query.get("command"))) {
        final String item = String.valueOf(query.get("query")).replaceAll("^'dmap.itemname:|'$", "");
        final int track = Arrays.asList(names).indexOf(item);
        if (track < 0) {
          status = 404;
        } else {
          current = track;
          move(0, true);
        }
      } else {
        status = 404;
      }
    }
    exchange.sendResponseHeaders(status, reply != null ? reply.length : -1);
    if (reply != null) {
      exchange.getResponseBody().write(reply);
    }
    exchange.close();
  }

  private byte[] login(String guid) {
    boolean known = false;
    try {
      known = guid.startsWith("0x") && guids.contains(Long.parseUnsignedLong(guid.substring(2), 16));
    } catch (RuntimeException e) {
      // not a GUID
    }
    if (!known) {
      return tag("mlog", tag("mstt", value(403, 4)));
    }
    // random like a server's, so that two stand-ins give one remote different sessions
    final int session = 1 + new java.util.Random().nextInt(Integer.MAX_VALUE - 1);
    sessions.add(session);
    return tag("mlog", tag("mstt", value(200, 4)), tag("mlid", value(session, 4)));
  }

  private byte[] items() {
    final byte[][] items = new byte[names.length][];
    for (int i = 0; i < names.length; i++) {
      items[i] = tag("mlit", tag("mikd", value(2, 1)), tag("miid", value(i + 1, 4)),
        tag("minm", text(names[i])));
    }
    return tag("adbs", tag("mstt", value(200, 4)), tag("mlcl", items));
  }

  private static byte[] contentCodes() {
    final byte[][] entries = new byte[CODES.length + 1][];
    entries[0] = tag("mstt", value(200, 4));
    for (int i = 0; i < CODES.length; i++) {
      entries[i + 1] = tag("mdcl", tag("mcnm", text((String) CODES[i][0])),
        tag("mcna", text((String) CODES[i][1])), tag("mcty", value((Integer) CODES[i][2], 2)));
    }
    return tag("mccr", entries);
  }

  /** a /databases reply naming the given databases, with ids from 1 */
  public static byte[] databases(String... databases) {
    final byte[][] items = new byte[databases.length][];
    for (int i = 0; i < databases.length; i++) {
      items[i] = tag("mlit", tag("miid", value(i + 1, 4)), tag("mper", value(i + 1, 8)),
        tag("minm", text(databases[i])));
    }
    return tag("avdb", tag("mstt", value(200, 4)), tag("mlcl", items));
  }

  /** where the current track is now, in ms */
  private long position() {
    final long run = playing ? System.currentTimeMillis() - positionAt : 0;
    return Math.min(position + run, lengths[current]);
  }

  private void move(long to, boolean play) {
    position = to;
    positionAt = System.currentTimeMillis();
    playing = play;
  }

  /** one DMAP entry: 4-byte code, 4-byte big-endian length, then the values one after another */
  public static byte[] tag(String code, byte[]... values) {
    int length = 0;
    for (byte[] value : values) {
      length += value.length;
    }
    final ByteBuffer entry = ByteBuffer.allocate(8 + length).put(text(code)).putInt(length);
    for (byte[] value : values) {
      entry.put(value);
    }
    return entry.array();
  }

  public static byte[] value(long value, int size) {
    return Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(value).array(), 8 - size, 8);
  }

  public static byte[] text(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  private static long number(String text) {
    try {
      return Long.parseLong(text);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  private static Map<String, String> query(String raw) throws IOException {
    final Map<String, String> query = new HashMap<String, String>();
    for (String piece : raw != null ? raw.split("&") : new String[0]) {
      final int equals = piece.indexOf('=');
      if (equals > 0) {
        query.put(piece.substring(0, equals), URLDecoder.decode(piece.substring(equals + 1), "UTF-8"));
      }
    }
    return query;
  }

  private static InetAddress lanAddress() throws SocketException {
    for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      for (InetAddress address : Collections.list(nif.getInetAddresses())) {
        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
          return address;
        }
      }
    }
    throw new SocketException("no LAN address: run through stubs/lan");
  }

  /** MediaServer library name:ms ... — serves until standard input ends */
  public static void main(String[] args) throws IOException {
    final MediaServer server = new MediaServer(args[0], Arrays.copyOfRange(args, 1, args.length));
    System.out.println("SERVING " + args[0] + " at " + server.getAddress() + ":" + server.getPort());
    while (System.in.read() != -1) {
    }
    server.close();
  }
}
