/*
 * Toggles play and pause by sending one playpause request for the given session and control id;
 * the response is fetched but not parsed.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQPlayPause extends Request {

	private final URL url;

	public RQPlayPause(final String host, final int port, final int sessionID, final int controlID) {
		URL u = null;
		try {
			u = new URL("http://"+host+":"+port+"/ctrl-int/"+controlID+"/playpause?session-id="+sessionID);
		} catch (final MalformedURLException e) {
			DBG.msg(e);
		}
		url = u;
	}

	public void invoke() throws IOException {
		if (DAAP.debug) {
			DBG.msg(url.toExternalForm());
		}
		fetchDmap(url);
	}

}
