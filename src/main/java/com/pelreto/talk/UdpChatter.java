/*
 * Exchanges datagrams with a set of peers over one UDP socket. open starts a daemon thread that
 * creates the socket, records the local endpoint, reports connection state to the handler and
 * passes each received datagram to handler.digest, recreating the socket after receive errors.
 * acknowledge adds or removes peers. ingest either sends to every peer except the local endpoint
 * or sends to one host, queueing a PacketSender on the worker each time. The peer set has its own
 * lock, and the other mutable fields are guarded by this. Only the receive thread creates the
 * socket, so sends made before it exists are dropped.
 */
package com.pelreto.talk;

import com.pelreto.talk.net.Network;
import com.pelreto.x.DBG;
import com.pelreto.x.Work;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a set of peer endpoints and one daemon receive thread. Sends go out through a worker
 * queue. Every datagram is capped at Talk.MAX_MESSAGE_LENGTH bytes in both directions.
 */
final class UdpChatter extends Chatter implements Runnable {

  /**
   * Wait in milliseconds before retrying when socket creation returned null.
   */
  private static final long RETRY_DELAY = 15000L;

  private final String label;
  /**
   * Holds PeerEndpoint objects, with duplicates detected through their equals. Every access
   * synchronizes on the set itself rather than on this.
   */
  private final Set peers = new HashSet();
  private final Work worker = new Work("Chatter");

  private DatagramSocket socket;
  private Thread thread;
  private ChatterHandler handler;
  /**
   * Starts true, so open is allowed only when the chatter is not already open; open sets it false
   * and close sets it true again.
   */
  private boolean closed = true;
  /**
   * Set by createSocket once a socket is bound and compared against peers so a chatter never sends
   * to itself; it is null until then.
   */
  private PeerEndpoint localEndpoint;

  //////////////////////////////////////////////////////////////////////
  // Chatter implementation
  //////////////////////////////////////////////////////////////////////

  public final void open(ChatterHandler handler)
    throws IOException, IllegalStateException {
    DBG.msg(label + ".open");
    synchronized (this) {
      if (closed == false) {
        throw new IllegalStateException();
      }
    }
    try {
      Thread thread = new Thread(this, label);
      thread.setPriority(Thread.NORM_PRIORITY);
      thread.setDaemon(true);
      synchronized (this) {
        this.thread = thread;
        this.handler = handler;
        localEndpoint = null;
        closed = false;
      }
      synchronized (peers) {
        peers.clear();
      }
      // The worker is opened before the thread starts, so sends queued once the socket exists have
      // a running queue.
      worker.open();
      thread.start();
    } catch (Exception e) {
      // Puts the chatter back in the closed state so a later open call is accepted.
      synchronized (this) {
        thread = null;
        this.handler = null;
        localEndpoint = null;
        closed = true;
      }
      DBG.msg(e);
      throw new IOException(e.getMessage());
    }
  }

  public final void attendance(final Conversation c)
    throws IllegalArgumentException {
    if (c == null) {
      throw new IllegalArgumentException();
    }
    // The peer set is emptied before the conversation is asked for attendance, so only peers
    // acknowledged afterwards receive broadcasts.
    synchronized (peers) {
      peers.clear();
    }
    c.attendance();
  }

  /**
   * Copies the peer set under its lock and sends outside it, so slow address lookups never block
   * acknowledge calls.
   */
  public final void ingest(final byte[] buf, final int len) {
    PeerEndpoint[] p;
    synchronized (peers) {
      p = (PeerEndpoint[]) peers.toArray(new PeerEndpoint[0]);
    }
    if (p != null) {
      for (int i = 0; i < p.length; i++) {
        if (p[i] != null && !p[i].equals(localEndpoint)) {
          sendDatagram(p[i].host, p[i].port, buf, len);
        }
      }
    }
  }

  /**
   * Sends to the given endpoint whether or not it is in the peer set.
   */
  public final void ingest(final String host, final int port, final byte[] buf,
    final int len) {
    sendDatagram(host, port, buf, len);
  }

  public final String getAddress() {
    return localHost();
  }

  public final int getPort() {
    return localPort();
  }

  public final void acknowledge(final String host, final int port,
    final int state) {
    // PRESENT adds the peer and ABSENT removes it. Any other value is ignored.
    switch (state) {
      case ACKNOWLEDGE_PRESENT:
        addPeer(host, port);
        break;
      case ACKNOWLEDGE_ABSENT:
        removePeer(host, port);
        break;
      default:
        break;
    }
  }

  /**
   * Deliberately does nothing.
   */
  public final void acknowledge(long a, int b, int c) {}
  
  //////////////////////////////////////////////////////////////////////
  // Runnable implementation
  //////////////////////////////////////////////////////////////////////

  public final void run() {
    DBG.msg(Thread.currentThread().getName() + " running...");
    Throwable t = null;
    DatagramSocket s = null;
    ChatterHandler h = null;
    byte[] b = null;
    DatagramPacket p = null;
    boolean r = false;
    // Each pass first checks closed, so the thread ends on the next pass after close.
    while (true) {
      synchronized (this) {
        if (closed == true) {
          break;
        }
      }
      try {
        // pick up fields
        synchronized (this) {
          h = handler;
          s = socket;
        }
        // r is set after a receive error or after a retry sleep, forcing the old socket to be
        // closed and a new one made.
        if (r || s == null) {
          if (s != null) {
            s.close(); // the socket that failed
          }
          s = createSocket();
          // closed is checked again after the socket is made, so a close that ran during creation
          // does not leave a new socket open and stored.
          synchronized (this) {
            if (closed == true) {
              if (s != null) {
                s.close();
              }
              break;
            }
            socket = s;
          }
          // The handler hears CONNECTED or DISCONNECTED after every creation attempt, including
          // repeated failures every RETRY_DELAY.
          if (h != null) {
            h.connection(s != null ? ChatterHandler.CONNECTION_CONNECTED
              : ChatterHandler.CONNECTION_DISCONNECTED);
          }
          r = false;
        }
        // The receive blocks with no timeout, so only closing the socket or a datagram arriving
        // wakes it.
        if (s != null) {
          // A fresh buffer per packet lets the handler keep the array. Longer datagrams are
          // truncated.
          b = new byte[Talk.MAX_MESSAGE_LENGTH];
          p = new DatagramPacket(b, b.length);

          // receive packet (blocking call)
          s.receive(p);

          if (h != null) {
            // getData() is the whole buffer. Only the first getLength() bytes are valid.
            h.digest(p.getData(), p.getLength());
          }
        } else {

          // try again in a little while...
          r = true;
          // An interrupt here is caught below and the loop goes back to the closed check.
          Thread.sleep(RETRY_DELAY);
        }
      } catch (IOException ioe) {
        // close() closing the socket makes the blocked receive throw; with closed set the error is
        // treated as shutdown and not logged, otherwise r makes the next pass rebuild the socket.
        boolean closing;
        synchronized (this) {
          r = !closed;
          closing = closed;
        }
        if (!closing) {
          DBG.msg(ioe);
        }
      } catch (InterruptedException ir) {
        // nothing to do...
      } catch (Exception e) {
        // Any other exception, such as a runtime error thrown by the handler, ends the thread for
        // good, and it is not restarted until the next open.
        t = e;
        break;
      }
    }
    // This test only checks that t is not null.
    if (t instanceof Throwable) {
      DBG.msg(t);
    }
    DBG.msg(Thread.currentThread().getName() + " done.");
  }
  
  //////////////////////////////////////////////////////////////////////
  // api
  //////////////////////////////////////////////////////////////////////

  public final void close() {
    // closed is set before the socket is closed, so the receive error that follows is read as
    // shutdown and the loop leaves.
    Thread t = null;
    DatagramSocket s = null;
    synchronized (this) {
      closed = true;
      s = socket;
      t = thread;
      socket = null;
      thread = null;
      handler = null;
    }
    stopQuietly(s, t);
    s = null;
    t = null;
    // The worker is closed after the receive thread is stopped.
    worker.close();
    synchronized(peers) {
      peers.clear();
    }
    DBG.msg(label + ".close");
  }

  UdpChatter(final String label) {
    super();
    // The label names the receive thread and prefixes debug messages, e.g. "lobby" becomes
    // "Chatter[lobby]".
    this.label = "Chatter[" + label + "]";
  }

  //////////////////////////////////////////////////////////////////////
  // private 
  //////////////////////////////////////////////////////////////////////

  private String localHost() {
    String h = "0.0.0.0";
    synchronized (this) {
      if (localEndpoint != null) {
        h = localEndpoint.host;
      }
    }
    return h;
  }
  
  private int localPort() {
    int p = 0;
    synchronized (this) {
      if (localEndpoint != null) {
        p = localEndpoint.port;
      }
    }
    return p;
  }

  private void broadcast(final byte[] buf, final int len) {
    PeerEndpoint[] p;
    synchronized (peers) {
      p = (PeerEndpoint[]) peers.toArray(new PeerEndpoint[0]);
    }
    if (p != null) {
      for (int i = 0; i < p.length; i++) {
        if (p[i] != null && !p[i].equals(localEndpoint)) {
          sendDatagram(p[i].host, p[i].port, buf, len);
        }
      }
    }
  }

  /**
   * Sends are queued, so a caller on any thread returns without waiting on the network.
   */
  private void sendDatagram(final String host, final int port,
    final byte[] buf, final int len) {
    // Silently drops the send when host is null, len exceeds the buffer or the message cap, or
    // there is no socket. A negative len makes the packet constructor throw, and that is only
    // logged.
    if (host != null && buf != null && buf.length >= len
      && len <= Talk.MAX_MESSAGE_LENGTH) {
      try {
        // non-blocking send
        DatagramSocket s = null;
        synchronized (this) {
          s = socket;
        }
        if (s != null) {
          // getByName may do a name lookup on the calling thread, and a failure there is only
          // logged.
          InetAddress addr = InetAddress.getByName(host);
          // DatagramPacket keeps a reference to buf, so the caller must not change the array until
          // the worker has sent it.
          DatagramPacket p = new DatagramPacket(buf, len, addr, port);
          // The socket is captured now, so a send queued before a socket rebuild goes through the
          // old socket and fails there.
          PacketSender i = new PacketSender(s, p);
          worker.submit(i);
        }
      } catch (Exception e) {
        DBG.msg(e);
      }
    }
  }

  private void attendConversation(final Conversation c)
    throws IllegalArgumentException {
    if (c == null) {
      throw new IllegalArgumentException();
    }
    synchronized (peers) {
      peers.clear();
    }
    c.attendance();
  }

  private void changePeer(final String host, final int port, final int state) {
    ChatterHandler h;
    switch (state) {
      case ACKNOWLEDGE_PRESENT:
        PeerEndpoint p;
        p = new PeerEndpoint(host, port);
        boolean a = false;
        boolean v = isUsable(p);
        h = null;
        synchronized (peers) {
          if (v) {
            if (!peers.contains(p)) {
              peers.add(p);
              a = true;
            }
          }
          h = handler;
        }
        if (a && h != null) {
          DBG.msg("P " + host + ":" + port);
          h.attendance(host, port, state);
        }
        break;
      case ACKNOWLEDGE_ABSENT:
        p = new PeerEndpoint(host, port);
        boolean r = false;
        h = null;
        synchronized (peers) {
          if (peers.contains(p)) {
            peers.remove(p);
            r = true;
          }
          h = handler;
        }
        if (r && h != null) {
          DBG.msg("A " + host + ":" + port);
          h.attendance(host, port, state);
        }
      default:
        break;
    }
  }

  private void receiveLoop() {
    DBG.msg(Thread.currentThread().getName() + " running...");
    Throwable t = null;
    DatagramSocket s = null;
    ChatterHandler h = null;
    byte[] b = null;
    DatagramPacket p = null;
    boolean r = false;
    while (true) {
      synchronized (this) {
        if (closed == true) {
          break;
        }
      }
      try {
        // pick up fields
        synchronized (this) {
          h = handler;
          s = socket;
        }
        if (r || s == null) {
          s = createSocket();
          synchronized (this) {
            socket = s;
          }
          if (h != null) {
            h.connection(s != null ? ChatterHandler.CONNECTION_CONNECTED
              : ChatterHandler.CONNECTION_DISCONNECTED);
          }
          r = false;
        }
        if (s != null) {
          b = new byte[Talk.MAX_MESSAGE_LENGTH];
          p = new DatagramPacket(b, b.length);

          // receive packet (blocking call)
          s.receive(p);

          if (h != null) {
            h.digest(p.getData(), p.getLength());
          }
        } else {

          // try again in a little while...
          r = true;
          Thread.sleep(RETRY_DELAY);
        }
      } catch (IOException ioe) {
        boolean closing;
        synchronized (this) {
          r = !closed;
          closing = closed;
        }
        if (!closing) {
          DBG.msg(ioe);
        }
      } catch (InterruptedException ir) {
        // nothing to do...
      } catch (Exception e) {
        t = e;
        break;
      }
    }
    if (t instanceof Throwable) {
      DBG.msg(t);
    }
    DBG.msg(Thread.currentThread().getName() + " done.");
  }

  /**
   * Adds a peer only if it is usable and not yet present, and the handler is called outside the
   * lock. Acknowledging the same host and port twice calls attendance once.
   */
  private void addPeer(String host, int port) {
    ChatterHandler h;
    PeerEndpoint p;
    p = new PeerEndpoint(host, port);
    boolean a = false;
    boolean v = isUsable(p);
    h = null;
    synchronized (peers) {
      if (v) {
        if (!peers.contains(p)) {
          peers.add(p);
          a = true;
        }
      }
      h = handler;
    }
    if (a && h != null) {
      DBG.msg("P " + host + ":" + port);
      h.attendance(host, port, ACKNOWLEDGE_PRESENT);
    }
  }

  private static boolean isUsable(PeerEndpoint p) {
    boolean h = (p.host != null && !"0.0.0.0".equals(p.host));
    boolean c = (p.port != 0);
    return h && c;
  }

  private void removePeer(String host, int port) {
    ChatterHandler h;
    // The handler hears about a removal only if the peer was actually present, so removing an
    // unknown endpoint is silent.
    PeerEndpoint p = new PeerEndpoint(host, port);
    boolean r = false;
    h = null;
    synchronized (peers) {
      if (peers.contains(p)) {
        peers.remove(p);
        r = true;
      }
      h = handler;
    }
    if (r && h != null) {
      DBG.msg("A " + host + ":" + port);
      h.attendance(host, port, ACKNOWLEDGE_ABSENT);
    }
  }

  private boolean isSelf(PeerEndpoint p) {
    if (p != null) {
      return p.equals(localEndpoint);
    }
    return false;
  }

  private DatagramSocket createSocket() {
    DBG.msg(label + ".createdatagramsocket");
    DatagramSocket s = null;
    Throwable t = null;
    int port = 0;
    try {
      String host = "0.0.0.0";
      InetAddress i = Network.getLocalAddress();
      if (i != null) {
        host = i.getHostAddress();
      }
      if (s == null) {
        s = new DatagramSocket();
        // The send buffer matches the datagram cap.
        s.setSendBufferSize(Talk.MAX_MESSAGE_LENGTH);
        // A timeout of 0 makes receive block without limit.
        s.setSoTimeout(0);
      }
      port = s.getLocalPort();
      PeerEndpoint p = new PeerEndpoint(host, port);
      synchronized (this) {
        localEndpoint = p;
      }
      DBG.msg("ME " + p);
    } catch (Exception e) {
      t = e;
      DBG.msg(t);
    }
    return s;
  }

  /**
   * Closing the socket first wakes the blocked receive. The thread is given 500 ms to finish, then
   * interrupted in case it is sleeping between retries.
   */
  private static void stopQuietly(final DatagramSocket s, final Thread t) {
    if (s != null) {
      s.close();
    }
    if (t != null && t.isAlive()) {
      try {
        t.join(500L);
      } catch (InterruptedException ir) {}
      if (t.isAlive()) {
        t.interrupt();
      }
    }
  }
}
