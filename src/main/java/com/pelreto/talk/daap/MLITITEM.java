/*
 * Copies one item's fields out of a parsed mlit list; mikd is read as a byte and widened to int.
 */
package com.pelreto.talk.daap;

public class MLITITEM {
	public final int mikd;
	public final int miid;
	public final long mper;
	public final String minm;

	MLITITEM(DmapList mlit) {
		mikd = mlit.getByte("mikd", (byte) 0);
		miid = mlit.getInt("miid", 0);
		mper = mlit.getLong("mper", 0);
		minm = (String) mlit.getValue("minm");
	}

	public String toString() {
		return "MLITITEM<" + minm + ">";
	}

}
