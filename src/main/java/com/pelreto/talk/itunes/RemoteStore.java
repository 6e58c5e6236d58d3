/*
 * Keeps the sessions, databases and items reported by the remote in three maps keyed by boxed ids.
 * Every method is synchronized on the store, so the remote's event callbacks and caller threads
 * work on consistent maps. Methods that return arrays give snapshots, so callers can loop over
 * them and remove entries without iterating a live map. The maps are not linked to each other;
 * removing a session's databases and items is left to the caller.
 */
package com.pelreto.talk.itunes;

import java.util.HashMap;
import java.util.Map;

final class RemoteStore {
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private final Map<Integer, Database> databases = new HashMap<Integer, Database>();
	private final Map<Integer, ListItem> items = new HashMap<Integer, ListItem>();

	/**
	 * @return null if session was not defined yet.
	 */
	final synchronized Session getSession(Integer session) {
		return this.sessions.get(session);
	}

	final synchronized void putSession(Integer session, Session value) {
		this.sessions.put(session, value);
	}

	final synchronized Session removeSession(Integer session) {
		return this.sessions.remove(session);
	}

	private synchronized Integer[] sessionIds() {
		return this.sessions.keySet().toArray(new Integer[0]);
	}

	private synchronized Session[] sessionList() {
		return this.sessions.values().toArray(new Session[0]);
	}

	/**
	 * @return null if database was not defined yet.
	 */
	final synchronized Database getDatabase(Integer database) {
		return this.databases.get(database);
	}

	final synchronized void putDatabase(Integer database, Database value) {
		this.databases.put(database, value);
	}

	final synchronized Database removeDatabase(Integer database) {
		return this.databases.remove(database);
	}

	/**
	 * A new array on each call, so it shows the keys as they were at that moment.
	 */
	final synchronized Integer[] databaseIds() {
		return this.databases.keySet().toArray(new Integer[0]);
	}

	private synchronized Database[] databaseList() {
		return this.databases.values().toArray(new Database[0]);
	}

	/**
	 * @return null if item was not defined yet.
	 */
	final synchronized ListItem getItem(Integer item) {
		return this.items.get(item);
	}

	final synchronized void putItem(Integer item, ListItem value) {
		this.items.put(item, value);
	}

	final synchronized ListItem removeItem(Integer item) {
		return this.items.remove(item);
	}

	final synchronized Integer[] itemIds() {
		return this.items.keySet().toArray(new Integer[0]);
	}

	final synchronized ListItem[] itemList() {
		return this.items.values().toArray(new ListItem[0]);
	}

	/**
	 * Empties all three maps under one lock, so no other store method sees them partly cleared.
	 */
	final synchronized void clear() {
		this.sessions.clear();
		this.databases.clear();
		this.items.clear();
	}
}
