package com.pelreto.x;

/**
 * Persistent store.
 *
 */
public interface Persistent {
	/**
	 * Stores the given property key and value in
	 * the persistent store.
	 * 
	 * @param key the key.
	 * @param value the value.
	 */
	void store(String key, String value);
	/**
	 * Retrieves the given property value from
	 * the persistent store.
	 * 
	 * @param key the key.
	 * @return the value.
	 */
	String retrieve(String key);
	/**
	 * Clear all properties in the persistent store.
	 */
	void clear();
}
