/*
 * Holds one playback-status snapshot copied from a parsed cmst list at construction, with zero as
 * the default for each field whose tag is absent.
 */
package com.pelreto.talk.daap;

public class CMST {
	
	public final int cmsr;
	public final byte caps;
	public final byte cash;
	public final byte carp;
	public final long asai;
	public final int cant;
	public final int cast;

	CMST(final DmapList cmst) {
		cmsr = cmst.getInt("cmsr", 0);
		caps = cmst.getByte("caps", (byte) 0);
		cash = cmst.getByte("cash", (byte) 0);
		carp = cmst.getByte("carp", (byte) 0);
		asai = cmst.getLong("asai", 0);
		cant = cmst.getInt("cant", 0);
		cast = cmst.getInt("cast", 0);
	}

	public String toString() {
		return "CMST<" + caps + ">";
	}

}
