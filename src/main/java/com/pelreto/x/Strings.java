package com.pelreto.x;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods for string manipulation.
 */
public class Strings {
	/**
	 * Splits a string into tokens using
	 * the given delimiter. Empty tokens are skipped.
	 * 
	 * @param in string to split.
	 * @param delim the delimiter.
	 * @return the tokens or empty array.
	 */
	public static String[] split(final String in, final char delim) {
		String[] out = null;
		if (in == null)
			return new String[0];
		// A typed empty array so toArray yields String[]; it is returned when no tokens are found.
		out = new String[0];
		List s = new LinkedList();
		StringBuffer buf = new StringBuffer(128);
		final char[] c = in.toCharArray();
		// Leading, trailing and repeated delimiters yield empty tokens, which are dropped;
		// ",a,,b," split on ',' gives {"a","b"}.
		for (int i = 0; (c != null) && (i < c.length); i++) {
			final char t = c[i];
			if (t == delim) {
				String a = buf.toString();
				if ((a != null) && (a.length() > 0))
					s.add(a);
				buf.setLength(0);
			} else {
				buf.append(t);
			}
		}
		// Flush the last token, since the input need not end with a delimiter.
		String a = buf.toString();
		if ((a != null) && (a.length() > 0))
			s.add(a);
		// copy to array
		out = (String[])s.toArray(out);
		return out;
	}
	private Strings() { }
}
