package com.pelreto.x;

/**
 * Lookup of names by numeric key.
 */
public interface BackingStore {
	/**
	 * Looks up the name stored under the given key.
	 * 
	 * @param key the key.
	 * @return the name, or null if none.
	 */
	String lookup(int key);
}
