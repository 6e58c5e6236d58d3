/*
 * Copies one database entry's fields out of a parsed mlit list at construction, with zero as the
 * default for each numeric field.
 */
package com.pelreto.talk.daap;

public class MLITDB {
	public final int miid;
	public final long mper;
	public final String minm;
	public final int mimc;
	public final int mctc;

	MLITDB(DmapList mlit) {
		miid = mlit.getInt("miid", 0);
		mper = mlit.getLong("mper", 0);
		minm = (String) mlit.getValue("minm");
		mimc = mlit.getInt("mimc", 0);
		mctc = mlit.getInt("mctc", 0);
	}

	public String toString() {
		return "MLITDB<" + minm + ">";
	}
}
