package com.pelreto.x;

/**
 * Utility used to convert binary data to and from (uppercase) 
 * hex encoded strings.
 */
public class HEX {
	/**
	 * Convert binary data array to hex string.
	 * 
	 * @param b the binary data.
	 * @return the hex string.
	 * @throws IllegalArgumentException if
	 * <code>b</code> is null.
	 */
	public static String toHex(byte[] b)
			throws IllegalArgumentException {
		if (b == null)
			throw new IllegalArgumentException();
		// Two output characters per input byte.
		final byte[] buf = 
			new byte[2*b.length];
		int index = 0;
		for (int i = 0; i < b.length; i++) {
			int c;
			// Mask to 0..255 so a negative byte does not index past the table; byte -1 becomes
			// 255, giving indices 15 and 15.
			c = b[i] & 0xFF;
			buf[index++] = 
				CHAR_TABLE[c >>> 4];
			buf[index++] =
				CHAR_TABLE[c & 0x0F];
		}
		return new String(buf);
	}
	/**
	 * Convert a hex string to ASCII string.
	 * Assuming that all the caller wants to
	 * do at this point is to turn the hex
	 * string back in to a readable format.
	 * 
	 * @param hex the hex string.
	 * @return the ASCII string.
	 * @throws IllegalArgumentException if
	 * <code>hex</code> is null.
	 */
	public static String toASCII(String hex) {
		if (hex == null)
			throw new IllegalArgumentException(hex);
		// A lone "0" is returned unchanged instead of falling into the odd-length rule.
		if ("0".equals(hex))
			return("0");
		int len;
		String out = "";
		// compute length and check for even number of
		// hex characters - if not then must be an invalid hex string.
		len = hex.length();
		// An odd length leaves ok false, so the loop is skipped and an empty string is returned.
		boolean ok = (len%2) == 0; 
		for (int i = 0; ok && (i < len); i += 2)
			out += (char) 
				Integer.parseInt(hex.charAt(i)+""+hex.charAt(i+1), 16);
		return out;
	}
	/**
	 * Character lookup table.
	 */
	public static final byte[] CHAR_TABLE = 
	{ 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };
	private HEX() { }
}
