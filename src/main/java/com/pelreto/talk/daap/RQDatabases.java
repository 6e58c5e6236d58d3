/*
 * Requests the database list for a session and keeps one MLITDB per listing entry. The constructor
 * builds the session-scoped URL and registers the tags parse must know. invoke fetches, parses,
 * then hands the root to parseDatabases, which replaces the databases array only when mstt passes
 * isHttpOk. getDatabases returns that array, which is empty before any successful invoke. main
 * runs the same parsing on a saved response file.
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQDatabases extends Request {

	private final TagRegistry params = new TagRegistry();

	private final URL url;

	private MLITDB[] databases = new MLITDB[0];

	public RQDatabases(final String host, final int port, final int sessionID) {
		URL u = null;
		try {
			u = new URL("http://"+host+":"+port+"/databases?session-id="+sessionID);
			params.register("avdb", 2);
			params.register("mstt", 5);
			params.register("muty", 3);
			params.register("mtco", 5);
			params.register("mrco", 5);
			params.register("mlcl", 2);
			params.register("mlit", 2);
			params.register("miid", 5);
			params.register("mper", 6);
			params.register("mdbk", 5);
			params.register("minm", 7);
			params.register("mimc", 5);
			params.register("mctc", 5);
			params.register("meds", 5);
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
		parseDatabases(dmap.root);
	}

	public MLITDB[] getDatabases() {
		return databases;
	}

	private void parseDatabases(final DmapList dmap) throws IOException {
		try {
			final DmapList avdb = (DmapList) dmap.getValue("avdb");
			final Integer status = (Integer) avdb.getValue("mstt");
			// A failing status is only logged, and databases keeps whatever it held before.
			if (isHttpOk(status)) {
				final DmapList mlcl = (DmapList) avdb.getValue("mlcl");
				final Object[] mlits = mlcl.getAllValues("mlit");
				// Sized from the listing so databases[i] matches mlits[i]; a null listing gives an
				// empty array.
				databases = new MLITDB[mlits != null ? mlits.length : 0];
				for (int i = 0; mlits != null && i < mlits.length; i++) {				
					final DmapList mlit = (DmapList) mlits[i];
					final MLITDB mli = new MLITDB(mlit);
					databases[i] = mli;
					if (DAAP.debug) {
						DBG.msg(mli.toString());
					}
				}
			} else {
				DBG.msg("RQDatabases BAD STATUS "+status);
			}
		} catch (final Exception e) {
			// Any exception here, such as a ClassCastException from an unexpected value type, is
			// rethrown as IOException carrying only its message.
			throw new IOException(e.getMessage());
		}
	}


	public static void main(final String[] args) {
		try {
			// parses a saved response instead of querying a server
			final FileInputStream fis2 = new FileInputStream("databases.bin");
			final int size2 = fis2.available();
			final byte[] data2 = new byte[size2];
			fis2.read(data2);
			fis2.close();
			RQDatabases rq = new RQDatabases("192.168,1,75",5000, 1);
			DmapContainer dmap = new DmapContainer(data2);
			dmap.parse(rq.params);
			rq.parseDatabases(dmap.root);
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
