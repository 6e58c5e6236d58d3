package com.pelreto.x;

/**
 * Abstraction over random byte sequences.
 * This implementation is based on
 * <code>java.util.Random</code>.
 *
 */
public class Random {
	/**
	 * Fill the given buffer with a sequence
	 * of random bytes.
	 * 
	 * @param b the byte array.
	 * @throws IllegalArgumentException if
	 * the byte array <code>b</code> is null.
	 */
	public static void next(byte[] b) throws IllegalArgumentException {
		if (b == null)
			throw new IllegalArgumentException();
		// A zero-length array is left unchanged.
		rng.nextBytes(b);
	}
	/**
	 * One generator, created when the class loads and shared by every caller.
	 */
	private static final java.util.Random rng = new java.util.Random();
	private Random() { }
}
