/*
 * Lists the items of one database container, asking for the given type and meta fields, and keeps
 * one MLITITEM per entry. invoke fetches the items URL, parses it with the registered tags and
 * fills items from adbs, mlcl and mlit. Any exception there becomes an IOException. meta builds a
 * comma-separated meta value from the fixed metaKeys table by prefix, and main prints the keys
 * starting with "com.".
 */
package com.pelreto.talk.daap;

import com.pelreto.x.DBG;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class RQQuery extends Request {

	private final TagRegistry params = new TagRegistry();

	private final URL url;

	private MLITITEM[] items = new MLITITEM[0];

	public RQQuery(final String host, final int port, final int sessionID, final int containerID, final String type, final String meta) {
		URL u = null;
		try {
			// type and meta go into the query as given, with no URL encoding; containerID forms
			// the /databases/{id}/items path.
			u = new URL("http://"+host+":"+port+"/databases/"+containerID+"/items?type="+type+"&meta="+meta+"&session-id="+sessionID);
			// Each tag the items reply may contain is registered with the number that
			// parse(params) later uses for it.
			params.register("adbs", 2);
			params.register("mstt", 5);
			params.register("muty", 3);
			params.register("mtco", 5);
			params.register("mrco", 5);
			params.register("mlcl", 2);
			params.register("mlit", 2);
			params.register("mikd", 3);
			params.register("miid", 5);
			params.register("asal", 7);
			params.register("asar", 7);
			params.register("asyr", 4);
			params.register("minm", 7);
			params.register("assz", 5);
			params.register("astm", 5);
			params.register("asfm", 7);
			params.register("mper", 6);
			params.register("asai", 6);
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
			// The expected shape is adbs holding mlcl holding repeated mlit lists, and each cast
			// assumes that shape.
			final DmapList adbs = (DmapList) dmap.root.getValue("adbs");
			final DmapList mlcl = (DmapList) adbs.getValue("mlcl");
			// getAllValues gives every mlit at this level; a null result is treated as no items.
			final Object[] mlits = mlcl.getAllValues("mlit");
			// Each call rebuilds items from scratch, sized to the listing; three mlit entries give
			// a three-element array, and a null listing gives an empty one.
			items = new MLITITEM[mlits != null ? mlits.length : 0];
			for (int i = 0; mlits != null && i < mlits.length; i++) {
				// MLITITEM reads only mikd, miid, mper and minm, so other registered tags such as
				// asal are parsed but not kept.
				final DmapList mlit = (DmapList) mlits[i];	
				final MLITITEM mli = new MLITITEM(mlit);
				items[i] = mli;
				// With debug on, each item is logged through toString, which shows its minm.
				if (DAAP.debug) {
					DBG.msg(mli.toString());
				}
			}
		} catch (final Exception e) {
			// Any exception, such as a ClassCastException on an unexpected shape, leaves as
			// IOException with only its message; since items was assigned before the loop, it may
			// then hold nulls.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns the array itself rather than a copy; it is empty before the first invoke.
	 */
	public MLITITEM[] getItems() {
		return items;
	}

	/**
	 * Walks adbs, mlcl and mlit the same way invoke does, but on an already parsed root passed in
	 * by the caller.
	 */
	private void parseItems(final DmapList dmap) throws IOException {
		try {
			final DmapList adbs = (DmapList) dmap.getValue("adbs");
			final DmapList mlcl = (DmapList) adbs.getValue("mlcl");
			final Object[] mlits = mlcl.getAllValues("mlit");
			items = new MLITITEM[mlits != null ? mlits.length : 0];
			for (int i = 0; mlits != null && i < mlits.length; i++) {				
				final DmapList mlit = (DmapList) mlits[i];
				final MLITITEM mli = new MLITITEM(mlit);
				items[i] = mli;
				if (DAAP.debug) {
					DBG.msg(mli.toString());
				}
			}
		} catch (final Exception e) {
			throw new IOException(e.getMessage());
		}
	}


	/**
	 * Fixed table that meta() filters by prefix. dmap.itemname appears twice, so a dmap prefix
	 * emits it twice.
	 */
	private static String[] metaKeys = new String[] {
		"dmap.itemid",
		"dmap.itemname",
		"dmap.itemkind",
		"dmap.persistentid",
		"dmap.container",
		"dmap.containeritemid",
		"dmap.parentcontainerid",
		"dmap.status",
		"dmap.statusstring",
		"dmap.itemcount",
		"dmap.containercount",
		"dmap.returnedcount",
		"dmap.specifiedtotalcount",
		"dmap.haschildcontainers",
		"dmap.listing",
		"dmap.listingitem",
		"dmap.bag",
		"dmap.dictionary",
		"dmap.serverinforesponse",
		"dmap.authenticationmethod",
		"dmap.authenticationschemes",
		"dmap.loginrequired",
		"dmap.protocolversion",
		"dmap.supportsautologout",
		"dmap.supportsupdate",
		"dmap.supportspersistentids",
		"dmap.supportsextensions",
		"dmap.supportsbrowse",
		"dmap.supportsquery",
		"dmap.supportsindex",
		"dmap.supportsresolve",
		"dmap.timeoutinterval",
		"dmap.databasescount",
		"dmap.utctime",
		"dmap.utcoffset",
		"dmap.loginresponse",
		"dmap.sessionid",
		"dmap.updateresponse",
		"dmap.serverrevision",
		"dmap.updatetype",
		"dmap.deletedidlisting",
		"dmap.contentcodesresponse",
		"dmap.contentcodesnumber",
		"dmap.contentcodesname",
		"dmap.contentcodestype",
		"daap.supportsextradata",
		"daap.supportsgroups",
		"daap.protocolversion",
		"daap.serverdatabases",
		"daap.databasebrowse",
		"daap.databasesongs",
		"daap.databaseplaylists",
		"daap.playlistsongs",
		"daap.resolve",
		"daap.resolveinfo",
		"daap.browsealbumlisting",
		"daap.browseartistlisting",
		"daap.browsecomposerlisting",
		"daap.browsegenrelisting",
		"com.apple.itunes.is-podcast-playlist",
		"daap.songalbum",
		"daap.songartist",
		"daap.songbitrate",
		"daap.songcomment",
		"daap.songcompilation",
		"daap.songcomposer",
		"daap.songdateadded",
		"daap.songdatemodified",
		"daap.songdisccount",
		"daap.songdiscnumber",
		"daap.songeqpreset",
		"daap.songgenre",
		"daap.songdescription",
		"daap.songrelativevolume",
		"daap.songsamplerate",
		"daap.songsize",
		"daap.songstarttime",
		"daap.songstoptime",
		"daap.songtime",
		"daap.songtrackcount",
		"daap.songtracknumber",
		"daap.songuserrating",
		"daap.songyear",
		"daap.songformat",
		"dmap.itemname",
		"daap.songdisabled",
		"com.apple.itunes.norm-volume",
		"com.apple.itunes.smart-playlist",
		"daap.songdatakind",
		"daap.songdataurl",
		"daap.songbeatsperminute",
		"daap.baseplaylist",
		"daap.songgrouping",
		"com.apple.itunes.itms-songid",
		"com.apple.itunes.itms-artistid",
		"com.apple.itunes.itms-playlistid",
		"com.apple.itunes.itms-composerid",
		"com.apple.itunes.itms-genreid",
		"daap.songcodectype",
		"daap.songcodecsubtype",
		"com.apple.itunes.itms-storefrontid",
		"daap.playlistshufflemode",
		"daap.playlistrepeatmode",
		"com.apple.itunes.is-podcast",
		"daap.songcategory",
		"daap.songcontentdescription",
		"daap.songlongcontentdescription",
		"daap.songkeywords",
		"daap.songcontentrating",
		"com.apple.itunes.has-video",
		"com.apple.itunes.mediakind",
		"com.apple.itunes.series-name",
		"com.apple.itunes.network-name",
		"com.apple.itunes.episode-num-str",
		"com.apple.itunes.episode-sort",
		"com.apple.itunes.season-num",
		"com.apple.itunes.gapless-heur",
		"daap.songalbumartist",
		"com.apple.itunes.gapless-enc-dr",
		"com.apple.itunes.gapless-dur",
		"com.apple.itunes.gapless-enc-del",
		"com.apple.itunes.req-fplay",
		"daap.songgapless",
		"com.apple.itunes.special-playlist",
		"daap.songextradata",
		"daap.songdatereleased",
		"daap.songdatepurchased",
		"daap.songhasbeenplayed",
		"daap.sortname",
		"daap.sortartist",
		"daap.sortalbumartist",
		"daap.sortalbum",
		"daap.sortcomposer",
		"daap.sortseriesname",
		"daap.bookmarkable",
		"daap.songbookmark",
		"daap.songpodcasturl",
		"com.apple.itunes.content-rating",
		"daap.songalbumid",
		"daap.songlongsize",
		"com.apple.itunes.saved-genius",
		"dmap.editcommandssupported",
		"com.apple.itunes.is-hd-video",
		"com.apple.itunes.jukebox-vote",
		"com.apple.itunes.jukebox-client-vote",
		"com.apple.itunes.jukebox-score",
		"com.apple.itunes.jukebox-current",
		"com.apple.itunes.store-pers-id",
		"com.apple.itunes.drm-user-id",
		"com.apple.itunes.non-drm-user-id",
		"com.apple.itunes.drm-key1-id",
		"com.apple.itunes.drm-key2-id",
		"com.apple.itunes.drm-versions",
		"com.apple.itunes.drm-platform-id",
		"com.apple.itunes.xid",
		"com.apple.itunes.extended-media-kind",
		"com.apple.itunes.adam-ids-array",
		"com.apple.itunes.movie-info-xml",
		"daap.songuserplaycount",
		"daap.groupalbumcount",
		"daap.songartistid",
		"com.apple.itunes.artworkchecksum",
		"com.apple.itunes.rental-start",
		"com.apple.itunes.rental-duration",
		"com.apple.itunes.rental-pb-start",
		"com.apple.itunes.rental-pb-duration",
		"daap.songdateplayed",
		"daap.songprimaryvideocodec",
		"dmap.remotepersistentid",
		"com.apple.itunes.playlist-contains-media-type",
		"com.apple.itunes.playlist-contains-media-type-count",
		"daap.groupmatchedqueryalbumcount",
		"daap.groupmatchedqueryitemcount",
		"daap.songuserskipcount",
		"daap.songartworkcount",
		"daap.songlastskipdate",
		"dmap.downloadstatus",
		"daap.songexcludefromshuffle",
		"com.apple.itunes.cloud-id",
		"com.apple.itunes.cloud-user-id",
		"com.apple.itunes.cloud-match-type",
		"daap.songuserratingstatus",
		"daap.songalbumuserrating",
		"daap.songalbumuserratingstatus",
		"com.apple.itunes.music-sharing-version"
	};

	/** Comma-separated list of all known meta keys that start with the given prefix and a dot. */
	public static String meta(final String prefix) {
		// The dot is appended so the prefix has to match a whole first segment: "daap" matches
		// daap.songalbum but not a key like daapx.y.
		final String key = prefix+".";
		String buf ="";
		// The scan runs in table order, so the output keeps the order of metaKeys.
		for (int idx = 0; idx < metaKeys.length; idx++) {
			final String name = metaKeys[idx];
			if (name.startsWith(key)) {
				// A comma goes before every name except the first; with keys a.x and a.y and
				// prefix a, the result is "a.x,a.y". If nothing matches, buf stays empty.
				buf = buf + (buf.length() == 0 ? "" : ",")+name; 
			}
		}
		return buf;
	}

	public static void main(final String[] args) {
		// Prints every table entry starting with "com." as one comma-separated line.
		System.out.println(RQQuery.meta("com"));
	}


}
