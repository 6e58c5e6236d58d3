/*
 * Fetches the server's content-code table from /content-codes and logs each entry's code, name and
 * type. The constructor builds the URL and registers the tags the reply holds. invoke fetches,
 * parses with that registry, then walks mccr and its mdcl entries. Errors while reading the parsed
 * entries are logged rather than thrown.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;
import com.pelreto.x.HEX;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQContentCodes extends Request {

	private final TagRegistry params = new TagRegistry();

	private final URL url;

	public RQContentCodes(final String host, final int port) {
		URL u = null;
		try {
			u = new URL("http://"+host+":"+port+"/content-codes"); //no query or session id
			params.register("mccr", 2);
			params.register("mstt", 5);
			params.register("mdcl", 2);
			params.register("mcna", 7);
			params.register("mcnm", 5);
			params.register("mcty", 4);
		} catch (final MalformedURLException e) {
			DBG.msg(e);
		}
		url = u;
	}

	public void invoke() throws IOException {
		if (DAAP.debug) {
			DBG.msg(url.toExternalForm());
		}
		final DmapContainer dmap = fetchDmap(url);
		dmap.parse(params);
		try {
			final DmapList mccr = (DmapList) dmap.root.getValue("mccr");
			final Object[] mdcls = mccr.getAllValues("mdcl");
			// A null listing means no entries, and any entry that is not a DmapList is skipped.
			for (int idx = 0; mdcls != null && idx < mdcls.length; idx++) {
				final Object obj = mdcls[idx];
				if (obj instanceof DmapList) {
					final DmapList mdcl = (DmapList) obj;
					final String mcna = (String) mdcl.getValue("mcna");
					final int mcnm = mdcl.getInt("mcnm", 0);
					final short mcty = mdcl.getShort("mcty", (short) 0);
					// mcnm is turned into hex text first, and HEX.toASCII renders that text for
					// the log line.
					final String hex = Integer.toHexString(mcnm);		
					DBG.msg(HEX.toASCII(hex)+" "+mcna+" "+mcty);
				}
			}
		} catch (final Exception e) {
			DBG.msg(e);
		}
	}

}
