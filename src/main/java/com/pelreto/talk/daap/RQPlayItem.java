/*
 * Starts playback of an item chosen by name on a control interface. invoke sends two requests in
 * order: a cue clear, then a cue play at index 0 filtered by a dmap.itemname query. Neither
 * response is parsed.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RQPlayItem extends Request {

	private final URL clearUrl, playUrl;

	public RQPlayItem(final String host, final int port, final int sessionID, final int controlID, final String miid) {
		URL u0 = null, u1 = null;
		try {
			u0 = new URL("http://"+host+":"+port+"/ctrl-int/"+controlID+"/cue?command=clear&session-id="+sessionID);
			// miid goes URL-encoded inside a quoted dmap.itemname query, so it selects the item by name.
			final String name = URLEncoder.encode(miid, StandardCharsets.UTF_8).replace("+", "%20");
			u1 = new URL("http://"+host+":"+port+"/ctrl-int/"+controlID+"/cue?command=play&query='dmap.itemname:"+name+"'&index=0&session-id="+sessionID);
		} catch (final MalformedURLException e) {
			DBG.msg(e);
		}
		clearUrl = u0;
		playUrl = u1;
	}

	public void invoke() throws IOException {
		if (DAAP.debug) {
			DBG.msg(clearUrl.toExternalForm());
		}
		if (DAAP.debug) {
			DBG.msg(playUrl.toExternalForm());
		}
		fetchDmap(clearUrl);
		fetchDmap(playUrl);
	}

}
