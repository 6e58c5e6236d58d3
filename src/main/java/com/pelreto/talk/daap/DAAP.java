package com.pelreto.talk.daap;

public class DAAP { 

	public static boolean debug = false; //set to true to enable command tracing
	
	private static int defaultPort = 49152;

	private static int maxRetries = 200;

	/**
	 * Reads the first four bytes as one big-endian int, e.g. 00 00 01 02 gives 258; fewer than
	 * four bytes throws.
	 */
	private static int bytesToInt(byte[] data) {
		int offset = 0, integer = 0, i = 0;
		return 
			(data[0] & 0xff) << 24 |
			(data[1] & 0xff) << 16 |
			(data[2] & 0xff) << 8 |
			(data[3] & 0xff);
	}

	/**
	 * Throws when ok is false, with the message prefixed by "assertion: ".
	 */
	static void check(final String msg, final boolean ok) throws Exception {
		if (false == ok) {
			throw new Exception("assertion: "+msg);
		}
	}


	private DAAP() {
	}

}
