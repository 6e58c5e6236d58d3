/*
 * Receives multicast datagrams for the group address and port given by MDNS on a daemon thread and
 * passes each one to a MulticastHandler. open starts the thread that runs run and must be paired
 * with close; a second open before close throws. The thread builds its socket, tells the handler
 * on each connect, and blocks in receive. After a receive failure it builds a new socket, and when
 * no socket can be made it retries every 15 seconds. close sets the closed flag and closes the
 * socket, which wakes the blocked receive so the loop sees the flag and ends.
 */
package com.pelreto.talk.mdns;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

final class MulticastReceiver extends Multicast implements Runnable
{
    private final String label;
    private MulticastSocket socket;
    private Thread thread;
    private MulticastHandler handler;
    /**
     * Starts true; open clears it and close sets it again. This flag and the socket, thread and
     * handler fields are read and written only under this object's lock.
     */
    private boolean closed = true;

    private static final long RETRY_DELAY_MS = 15 * 1000L;

    MulticastReceiver(String id) {
        this.label = "Multicast[" + id + "]";
    }

    public final void run() {
        DBG.msg(Thread.currentThread().getName() + " running...");

        boolean createsocket = false;
        while(true) {
            synchronized(this) {
                if(this.closed) {
                    break;
                }
            }
            try {
                MulticastHandler h = null;
                DatagramPacket p = null;

                MulticastSocket ms = null;
                // Handler and socket are copied under the lock and used outside it, so the
                // blocking receive never holds the lock that close needs.
                synchronized(this) {
                    h = this.handler;
                    ms = this.socket;
                }

                // A missing socket, or an IOException on the last pass, builds a new socket in place
                // of the old one. The handler hears of every successful (re)connect.
                if(createsocket || ms==null) {
                    if(ms != null) {
                        ms.close();
                    }
                    ms = createSocket();
                    // close may have run while createSocket was working; checking again here keeps
                    // a socket made after close from being stored and left open.
                    synchronized(this) {
                        if(this.closed) {
                            if(ms != null) {
                                ms.close();
                            }
                            break;
                        }
                        this.socket = ms;
                    }
                    if(ms != null && h != null) {
                        h.multicastconnected(this);
                    }
                    createsocket = false;
                }
                if(ms != null) {
                    // A fresh buffer each pass, so the handler may keep the packet. DatagramPacket
                    // cuts off any datagram longer than MDNS.MAX_PACKET_SIZE.
                    byte[] data = new byte[MDNS.MAX_PACKET_SIZE];
                    p = new DatagramPacket(data, data.length);
                    // With a timeout of zero this blocks until a datagram arrives or the socket is
                    // closed.
                    ms.receive(p);
                    if(h != null) {
                        try {
                            h.multicastpacket(p);
                        } catch(RuntimeException e) {
                            // one packet the handler fails on does not end reception
                            DBG.msg(e);
                        }
                    }
                } else {
                    // createSocket returned null; the flag makes the next pass try again after the
                    // delay.
                    createsocket = true;
                    Thread.sleep(RETRY_DELAY_MS);
                }
            } catch (IOException e) {
                Exception x = e;
                boolean closedx = false;
                synchronized(this) {
                    // A failure while still open marks the socket for rebuilding on the next pass;
                    // after close, the failure is the expected wake-up from the closed socket and
                    // is not logged.
                    createsocket = !this.closed;
                    closedx = this.closed;
                }
                if (!closedx) {
                    DBG.msg(x);
                }
            } catch(InterruptedException e) {
            } catch(Exception e) {
                // Any other exception ends the thread while closed stays false, so open keeps
                // throwing until close is called.
                DBG.msg(e);
                break;
            }
        }
        DBG.msg(Thread.currentThread().getName() + " done.");

    }

    public final void open(MulticastHandler h)
        throws IOException, IllegalStateException
    {
        DBG.msg(label + ".open");
        synchronized(this) {
            if (!this.closed) {
                throw new IllegalStateException();
            }
            this.closed = false;
        }
        // If creating or starting the thread fails, the fields go back to the closed state and the
        // error is rethrown as an IOException carrying only its message.
        try {
            Thread t = new Thread(this, label);
            t.setPriority(Thread.NORM_PRIORITY);
            t.setDaemon(true);
            synchronized(this) {
                this.thread = t;
                this.handler = h;
                this.closed = false;
            }
            t.start();
        } catch (Exception e) {
            synchronized(this) {
                this.thread = null;
                this.handler = null;
                this.closed = true;
            }
            DBG.msg(e);
            throw new IOException(e.getMessage());
        }
    }

    private void receiveLoop() {
        DBG.msg(Thread.currentThread().getName() + " running...");

        boolean createsocket = false;
        while(true) {
            synchronized(this) {
                if(this.closed) {
                    break;
                }
            }
            try {
                MulticastHandler h = null;
                DatagramPacket p = null;

                MulticastSocket ms = null;
                synchronized(this) {
                    h = this.handler;
                    ms = this.socket;
                }

                if(createsocket || ms==null) {
                    ms = createSocket();
                    synchronized(this) {
                        this.socket = ms;
                    }
                    if(ms != null && h != null) {
                        h.multicastconnected(this);
                    }
                    createsocket = false;
                }
                if(ms != null) {
                    byte[] data = new byte[MDNS.MAX_PACKET_SIZE];
                    p = new DatagramPacket(data, data.length);
                    ms.receive(p);
                    if(h != null) {
                        h.multicastpacket(p);
                    }
                } else {
                    createsocket = true;
                    Thread.sleep(RETRY_DELAY_MS);
                }
            } catch (IOException e) {
                Exception x = e;
                boolean closedx = false;
                synchronized(this) {
                    createsocket = !this.closed;
                    closedx = this.closed;
                }
                if (!closedx) {
                    DBG.msg(x);
                }
            } catch(InterruptedException e) {
            } catch(Exception e) {
                DBG.msg(e);
                break;
            }
        }
        DBG.msg(Thread.currentThread().getName() + " done.");
    }

    public final void close() {

        MulticastSocket ms = null;
        Thread t = null;

        synchronized(this) {
            // The flag is set before the socket is closed, so the receive failure that closing
            // causes is read as a shutdown and not as a reason to reconnect.
            this.closed = true;

            ms = this.socket;
            t = this.thread;
            this.socket = null;
            this.thread = null;
            this.handler = null;
        }

        // Socket and thread are stopped outside the lock because the receiving thread needs the
        // lock to see the flag and finish.
        stopResources(ms, t);
        DBG.msg(label + ".close");
    }

    private MulticastSocket createSocket() {
        DBG.msg(label + ".createmulticastsocket");
        MulticastSocket ms = null;

        try {
            InetAddress a = MDNS.groupAddress();
            int p = MDNS.port();
            ms = new MulticastSocket(p);
            ms.joinGroup(a);
            // Zero disables the receive timeout, so receive waits with no limit.
            ms.setSoTimeout(0);
        } catch (Exception e) {
            // On any failure a half-built socket is closed and null is returned, which run treats
            // as a reason to wait and retry.
            DBG.msg(e);
            if(ms != null) {
                ms.close();
                ms = null;
            }
        }
        return ms;
    }

    private static void stopResources(MulticastSocket ms, Thread t) {

        if(ms != null) {
            try {
                InetAddress a = MDNS.groupAddress();
                // A failure to leave the group is ignored so the socket is still closed.
                ms.leaveGroup(a);
            } catch(IOException e) {
            }
            ms.close();
        }
        if(t != null) {
            if (t.isAlive()) {
                try {
                    // Waits up to half a second for the loop to end, then interrupts a thread
                    // still alive, which wakes it from the retry sleep.
                    t.join(500);
                } catch(InterruptedException e) {
                }
                if(t.isAlive()) {
                    t.interrupt();
                }
            }
        }
    }

}
