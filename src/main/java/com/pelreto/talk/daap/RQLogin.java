/*
 * Logs in with a pairing GUID and records the session id the server returns. invoke fetches the
 * /login reply, parses it with the registered tags and passes the root to parseLogin. getSessionID
 * reads the result, which is zero before invoke or when the status check fails.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQLogin extends Request {

	private final TagRegistry params = new TagRegistry();

	private final URL url;

	private int sessionId = 0;

	public RQLogin(final String host, final int port, final String guid) {
		URL u = null;
		try { 
			u = new URL("http://"+host+":"+port+"/login"+"?pairing-guid=0x"+guid);
			params.register("mlog", 2);
			params.register("mstt", 5);
			params.register("mlid", 5);
		} catch (final MalformedURLException e) {
			DBG.msg(e);
		}
		url = u;
	}

	public int getSessionID() {
		return sessionId;
	}

	public void invoke() throws IOException {
		if (DAAP.debug) {
			DBG.msg(url.toExternalForm());
		}
		final DmapContainer dmap = fetchDmap(url);
		dmap.parse(params);
		parseLogin(dmap.root);
	}

	private void parseLogin(final DmapList mlog) throws IOException {
		// Reset first so a rejected or failed login leaves zero rather than an earlier id.
		sessionId = 0;
		try {
			final DmapList dmap = (DmapList) mlog.getValue("mlog");
			final Integer status = (Integer) dmap.getValue("mstt");
			if (isHttpOk(status)) {
				sessionId = (Integer) dmap.getValue("mlid");
			} else {
				DBG.msg("RQLogin BAD STATUS "+status);
			}
		} catch (final Exception e) {
			throw new IOException(e.getMessage());
		}
	}

}
