/*
 * Connects a remote-control session to a UDP socket. A daemon thread started by open opens the
 * socket, reads one datagram at a time and passes each to the listener. If the socket cannot be
 * opened or fails, the thread opens a new one. Remote events go through handle: they fill a
 * RemoteStore with sessions, databases and items, and pass playback status and session changes to
 * the listener. Play and status requests find an item by its name, take its database from the
 * store, and forward the request to the remote. broadcast sends datagrams to the subscribed
 * endpoints through a work queue. Socket, thread, listener, closed and localEndpoint are guarded
 * by this object's monitor, and subscribers by its own lock.
 */
package com.pelreto.talk.itunes;

import com.pelreto.talk.Participant;
import com.pelreto.talk.Talk;
import com.pelreto.talk.dacp.REVDatabaseEvent;
import com.pelreto.talk.dacp.REVItemEvent;
import com.pelreto.talk.dacp.REVPlaybackEvent;
import com.pelreto.talk.dacp.REVSessionEvent;
import com.pelreto.talk.dacp.Remote;
import com.pelreto.talk.dacp.RemoteEvent;
import com.pelreto.talk.dacp.RemoteHandler;
import com.pelreto.talk.net.Network;
import com.pelreto.x.DBG;
import com.pelreto.x.Persistent;
import com.pelreto.x.Work;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

final class ITunesProxy implements Participant, RemoteHandler, Runnable {
	/**
	 * Time the receive loop sleeps after openSocket returns null, before it tries again.
	 */
	private static final long retryDelayMs = 15000L;
	private final Remote remote;
	private final RemoteStore store = new RemoteStore();
	private final String label;
	private final Set<Endpoint> subscribers = new HashSet<Endpoint>();
	private final Work worker = new Work("ITunesProxy");
	/**
	 * Starts true, so open accepts a new instance. close sets it back to true.
	 */
	private boolean closed = true;
	private Endpoint localEndpoint;
	private ITunesImpl listener;
	private DatagramSocket socket;
	private Thread thread;

	ITunesProxy(String name) {
		super();
		this.label = "ITunesProxy[" + name + "]";
		this.remote = Remote.newInstance(name);
	}

	/**
	 * Throws IllegalArgumentException for a null container and IllegalStateException if already
	 * open. Any failure during setup puts the fields back to the closed state and is thrown again
	 * as an IOException with only the message.
	 */
	final void open(ITunesImpl listener, Persistent container) throws IOException, IllegalStateException, IllegalArgumentException {
		if (container == null) {
			throw new IllegalArgumentException();
		} else {
			DBG.msg(this.label + ".open");
		}
		synchronized (this) {
			if (!this.closed) {
				throw new IllegalStateException();
			}
		}
		try {
			final Thread udp = new Thread(this, this.label);
			udp.setPriority(Thread.NORM_PRIORITY);
			udp.setDaemon(true);
			synchronized (this) {
				this.thread = udp;
				this.listener = listener;
				this.localEndpoint = null;
				this.closed = false;
			}
			synchronized (this.subscribers) {
				this.subscribers.clear();
			}
			this.store.clear();
			this.remote.open(container, this);
			this.worker.open();
			// The thread starts last, so its first pass sees closed false and the listener already
			// set.
			udp.start();
		} catch (Exception wrap) {
			synchronized (this) {
				this.thread = null;
				this.listener = null;
				this.localEndpoint = null;
				this.closed = true;
			}
			DBG.msg(wrap);
			throw new IOException(wrap.getMessage());
		}
	}

	/**
	 * Opens the socket on the first pass, after an IOException while open, and after a failed
	 * open. Each pass then blocks in receive, because the timeout is 0, until one datagram
	 * arrives. Ends when closed is seen or when an unexpected exception is thrown.
	 */
	private void processReceiveLoop() {
		DBG.msg(Thread.currentThread().getName() + " running...");
		boolean reopen = false;
		while (true) {
			synchronized (this) {
				if (this.closed)
					break;
			}
			try {
				final ITunesImpl listener;
				DatagramSocket q = null;
				synchronized (this) {
					listener = this.listener;
					q = this.socket;
				}
				if (reopen || q == null) {
					reopen = false;
					if (q != null) {
						q.close(); // the socket that failed
					}
					q = this.openSocket();
					synchronized (this) {
						// Checks closed again after opening, because close may have run while
						// openSocket was working. close has already taken this.socket, so a socket
						// stored now would stay open.
						if (this.closed) {
							if (q != null) {
								q.close();
							}
							break;
						}
						this.socket = q;
					}
					if (listener != null) {
						// The listener gets 1 when a socket was opened and 0 when opening failed.
						listener.onDiscuss(q != null ? 1 : 0);
					}
				}
				if (q != null) {
					// Longer datagrams are cut to the message cap by receive.
					byte buffer[] = new byte[Talk.MAX_MESSAGE_LENGTH];
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					q.receive(packet);

					if (listener != null) {
						buffer = packet.getData();
						final int count = packet.getLength();
						// The listener gets the whole array. Bytes after the received
						// length stay zero because the array is new on each pass.
						listener.onMessage(buffer);
					}
				} else {
					reopen = true;
					// If shutdown interrupts this sleep, the InterruptedException is ignored and
					// the next pass checks closed.
					Thread.sleep(retryDelayMs);
				}
			} catch (IOException e) {
				final boolean wasClosed;
				synchronized (this) {
					// close closes the socket to unblock receive, so an IOException after close is
					// expected. The exception is logged and the socket reopened only while still
					// open.
					reopen = !this.closed;
					wasClosed = this.closed;
				}
				if (!wasClosed) {
					DBG.msg(e);
				}
			} catch (InterruptedException eignore) {
				;
			} catch (Exception e) {
				DBG.msg(e);
				// Any other exception ends the thread; it is not restarted.
				break;
			}
		}
		DBG.msg(Thread.currentThread().getName() + " done.");
	}

	@Override public void run() {
		processReceiveLoop();
	}

	@Override public void handle(RemoteEvent event) {
		// The checks are independent, so an event that is an instance of several of these types
		// reaches each matching handler.
		if (event instanceof REVSessionEvent) {
			onSessionEvent((REVSessionEvent) event);
		}
		if (event instanceof REVDatabaseEvent) {
			onDatabaseEvent((REVDatabaseEvent) event);
		}
		if (event instanceof REVItemEvent) {
			onItemEvent((REVItemEvent) event);
		}
		if (event instanceof REVPlaybackEvent) {
			onPlaybackEvent((REVPlaybackEvent) event);
		}
	}

	final void close() {
		this.remote.close();
		DatagramSocket q = null;
		Thread udp = null;
		synchronized (this) {
			// closed is set before the socket is closed. When receive is woken by the close and
			// throws, the loop then sees closed and exits instead of reopening.
			this.closed = true;
			q = this.socket;
			udp = this.thread;
			this.socket = null;
			this.thread = null;
			this.listener = null;
		}
		// Closes the socket first so a blocked receive returns. Then waits up to 500 ms for the
		// thread to end.
		shutdown(q, udp);
		this.worker.close();
		synchronized (this.subscribers) {
			this.subscribers.clear();
		}
		store.clear();
		DBG.msg(this.label + ".close");
	}

	/**
	 * ACKNOWLEDGE_PRESENT subscribes host and port, ACKNOWLEDGE_ABSENT unsubscribes them, and any
	 * other value is ignored.
	 */
	@Override public void acknowledge(String host, int port, int type) {
		final Endpoint destination = new Endpoint(host, port);
		switch (type) {
		case ACKNOWLEDGE_PRESENT:
			synchronized (this.subscribers) {
				this.subscribers.add(destination);
			}
			break;
		case ACKNOWLEDGE_ABSENT:
			synchronized (this.subscribers) {
				this.subscribers.remove(destination);
			}
			break;
		}
	}

	@Override public void acknowledge(long address, int port, int type) {
		;
	}

	@Override public String getAddress() {
		return this.currentAddress();
	}

	@Override public int getPort() {
		return this.currentPort();
	}

	/**
	 * Copies the subscribers under their lock, so sending does not hold that lock. Skips this
	 * proxy's own endpoint so it does not send to itself. Each send is queued on the worker rather
	 * than done on the caller's thread.
	 */
	final void broadcast(byte buffer[], int len) {
		final Endpoint ets[];
		synchronized (this.subscribers) {
			ets = this.subscribers.toArray(new Endpoint[0]);
		}
		for (int el = 0; ets != null && el < ets.length; el++) {
			Endpoint e = ets[el];
			if (e != null && !isLocal(e)) {
				this.sendDatagram(e.host, e.port, buffer, len);
			}
		}
	}

	/**
	 * These request methods do nothing when no stored item has this name or when that item's
	 * database is not stored yet.
	 */
	final void queryPlaybackStatus(String groupName) {
		final Database database = this.findDatabaseForItem(groupName);
		if (database != null) {
			this.remote.queryPlaybackStatus(database.session, database.id);
		}
	}

	final void requestPlayItem(String itemName) {
		final Database database = this.findDatabaseForItem(itemName);
		if (database != null) {
			this.remote.requestPlayItem(database.session, database.id, itemName);
		}
	}

	final void requestPlayPause(String itemName) {
		final Database database = this.findDatabaseForItem(itemName);
		if (database != null) {
			this.remote.requestPlayPause(database.session, database.id);
		}
	}

	final void requestPlayingTime(String itemName, long timeMs) {
		final Database database = this.findDatabaseForItem(itemName);
		if (database != null) {
			this.remote.requestPlayingTime(database.session, database.id, timeMs);
		}
	}

	private static void shutdown(DatagramSocket q, Thread udp) {
		if (q != null) {
			q.close();
		}
		if (udp != null && udp.isAlive()) {
			try {
				udp.join(500L);
			} catch (InterruptedException eignore) {
				;
			}
			// A thread still alive after the join, for example one sleeping in the retry delay, is
			// interrupted.
			if (udp.isAlive()) {
				udp.interrupt();
			}
		}
	}

	/**
	 * Resolves the host name on every call. The send itself runs later on the worker thread
	 * through DatagramSender. Errors such as an unknown host are logged and the datagram is
	 * dropped. If no socket is open yet, nothing is sent.
	 */
	private void sendDatagram(String dstip, int dstport, byte buffer[], int count) {
		try {
			// Returns without sending on a null host or buffer, a count past the buffer, or more
			// than Talk.MAX_MESSAGE_LENGTH bytes.
			if (dstip == null || buffer == null || buffer.length < count || count > Talk.MAX_MESSAGE_LENGTH) {
				return;
			}
			final DatagramSocket q;
			synchronized (this) {
				q = this.socket;
			}
			if (q != null) {
				final InetAddress dst = InetAddress.getByName(dstip);
				final DatagramPacket p = new DatagramPacket(buffer, count, dst, dstport);
				final DatagramSender work = new DatagramSender(q, p);
				this.worker.submit(work);
			}
		} catch (Exception e) {
			DBG.msg(e);
		}
	}

	private DatagramSocket openSocket() {
		DBG.msg(this.label + ".createdatagramsocket");
		InetAddress local = null;
		DatagramSocket q = null;
		String host = "0.0.0.0";
		int port = 0;
		try {
			local = Network.getLocalAddress();
			host = local != null ? local.getHostAddress() : "0.0.0.0";
			q = new DatagramSocket();
			q.setSendBufferSize(Talk.MAX_MESSAGE_LENGTH);
			q.setSoTimeout(0);
			port = q.getLocalPort();
			final Endpoint ep = new Endpoint(host, port);
			synchronized (this) {
				this.localEndpoint = ep;
			}
			DBG.msg("ME " + ep);
		} catch (Exception e) {
			DBG.msg(e);
		}
		return q;
	}

	/**
	 * Takes the first item whose label equals the name and uses its rank as the database key.
	 * Store values have no defined order, so with duplicate labels it is not defined which item is
	 * used.
	 */
	private Database findDatabaseForItem(String groupName) {
		Database answer = null;
		final ListItem items[] = store.itemList();
		for (int fi = 0; groupName != null && items != null && fi < items.length; fi++) {
			ListItem item = items[fi];
			if (item != null && groupName.equals(item.label)) {
				Integer id = new Integer(item.rank);
				answer = store.getDatabase(id);
				break;
			}
		}
		return answer;
	}

	private boolean isLocal(Endpoint destination) {
		return destination != null ? destination.equals(this.localEndpoint) : false;
	}

	private void onPlaybackEvent(REVPlaybackEvent event) {
		PlaybackStatus status = new PlaybackStatus(event);
		final ITunesImpl listener = this.listener; // close may clear the field meanwhile
		if (listener != null) {
			listener.onStatus(status);
		}
	}

	private void onItemEvent(REVItemEvent event) {
		final ListItem item = new ListItem(event.itemID, event.itemKind, event.itemName,
		event.databaseID);
		store.putItem(item.boxedId, item);
	}

	private void onDatabaseEvent(REVDatabaseEvent event) {
		final Database database = new Database(event.databaseID, event.databaseName, event.sessionID);
		store.putDatabase(database.boxedId, database);
		// The remote is asked for the database's contents only if its session is already stored;
		// otherwise the database is only stored.
		final Session session = store.getSession(new Integer(database.session));
		if (session != null) {
			this.remote.queryDatabase(session.id, database.id);
		}
	}

	private void onSessionEvent(REVSessionEvent event) {
		final Session session = new Session(event.sessionID);
		if (event.available) {
			store.putSession(session.boxedId, session);
		} else {
			// When a session becomes unavailable, it is removed together with its databases and
			// their items. The listener is told in both cases.
			store.removeSession(session.boxedId);
			removeSession(session);
		}
		final ITunesImpl listener = this.listener; // close may clear the field meanwhile
		if (listener != null) {
			listener.onSessionChanged(session, event.available);
		}
	}

	private void removeSession(Session session) {
		final Integer dbids[] = this.store.databaseIds();
		for (int fi = 0; dbids != null && fi < dbids.length; fi++) {
			Integer dbid = dbids[fi];
			if (dbid != null) {
				Database database = store.getDatabase(dbid);
				// An item belongs to a database when its rank equals the database id. The id
				// snapshot from databaseIds lets this loop remove entries while iterating.
				if (database != null && database.session == session.id) {
					removeDatabase(database);
					store.removeDatabase(dbid);
				}
			}
		}
	}

	private void removeDatabase(Database database) {
		if (database == null)
			return;
		final Integer itids[] = this.store.itemIds();
		for (int fj = 0; itids != null && fj < itids.length; fj++) {
			Integer itid = itids[fj];
			if (itid != null) {
				ListItem item = store.getItem(itid);
				if (item != null && item.rank == database.id) {
					store.removeItem(itid);
				}
			}
		}
	}

	private int currentPort() {
		int n = 0;
		synchronized (this) {
			if (this.localEndpoint != null) {
				n = this.localEndpoint.port;
			}
		}
		return n;
	}

	private String currentAddress() {
		String host = "0.0.0.0";
		synchronized (this) {
			if (this.localEndpoint != null) {
				host = this.localEndpoint.host;
			}
		}
		return host;
	}
}
