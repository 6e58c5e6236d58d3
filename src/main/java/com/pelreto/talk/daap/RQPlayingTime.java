/*
 * Sets the dacp.playingtime property to playingTime through a setproperty request for the session
 * and control id; the response is fetched but not read.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQPlayingTime extends Request {

	private final URL url;

	public RQPlayingTime(final String host, final int port, final int sessionID, final int controlID, final long playingTime) {
		URL u = null;
		try {
			// playingTime is appended as a plain decimal, so 90000 gives dacp.playingtime=90000.
			u = new URL("http://"+host+":"+port+"/ctrl-int/"+controlID+"/setproperty?dacp.playingtime="+playingTime+"&session-id="+sessionID);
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
