/*
 * Polls playback status and turns the reply into a CMST. The constructor registers every tag the
 * status reply may carry. invoke fetches, parses and hands the root to parseStatus. A new CMST is
 * stored only when mstt passes isHttpOk. Otherwise the previous one stays, so getCMST returns it,
 * or null before any success.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQPlayStatusUpdate extends Request {
	
	private static boolean statusFlag=false;

	private final TagRegistry params = new TagRegistry();
	
	private final URL url;
	
	private CMST status;

	public RQPlayStatusUpdate(final String host, final int port, final int sessionID, final int controlID) {
		URL u = null;
		try {
			u = new URL("http://"+host+":"+port+"/ctrl-int/"+controlID+"/playstatusupdate?session-id="+sessionID);
			params.register("cmst", 2);
			params.register("mstt", 5);
			params.register("cmsr", 5);
			params.register("caps", 3);
			params.register("cash", 3);
			params.register("carp", 3);
			params.register("cavc", 3);
			params.register("caas", 5);
			params.register("caar", 5);
			params.register("canp", 1);
			params.register("cann", 1);
			params.register("cana", 1);
			params.register("canl", 1);
			params.register("cang", 1);
			params.register("asai", 6);
			params.register("cmmk", 5);
			params.register("cant", 5);
			params.register("cast", 5);
		} catch (final MalformedURLException e) {
			DBG.msg(e);
		}
		url = u;
	}

	public void invoke() throws IOException {
		final DmapContainer dmap = fetchDmap(url);
		dmap.parse(params);
		parseStatus(dmap.root);
	}
	
	public CMST getCMST() {
		return status;
	}
	
	private void parseStatus(final DmapList dmap) throws IOException {
		try {
			final DmapList cmst = (DmapList) dmap.getValue("cmst");
			final Integer status = (Integer) cmst.getValue("mstt");
			if (isHttpOk(status)) {
				// this.status is needed here because the local variable status shadows the field.
				this.status = new CMST(cmst);
				if (DAAP.debug) {
				}
			} else {
				DBG.msg("RQPlayStatusUpdate BAD STATUS "+status);
			}
		} catch (final Exception e) {
			// Cast and lookup failures leave as IOException with only the message.
			throw new IOException(e.getMessage());
		}
	}

}
