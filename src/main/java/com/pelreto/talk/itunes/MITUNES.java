/*
 * Serializes queries, requests and playback status as a fixed sequence of values. write and read
 * must keep the same order: version, then the query, request and status pairs, then two longs.
 */
package com.pelreto.talk.itunes;

import com.pelreto.talk.Message;

/**
 * <p>A message carrying iTunes queries, requests and playback
 * status between the engine and remote parties.</p>
 */
public class MITUNES extends Message {
	
	/**
	 * Message.peek returns this id, and ITunesImpl.onMessage matches on it to choose this type.
	 */
	public static final int ID = 747474;
	
	/**
	 * Zero means no query, request or status, which is also the default of an unset int field.
	 */
	public static final int QUERY_NONE = 0;
	public static final int QUERY_PLAYBACK_STATUS = 100;

	public static final int REQUEST_NONE = 0;
	public static final int REQUEST_PLAYBACK_ID = 200;
	public static final int REQUEST_PLAYPAUSE = 201;
	public static final int REQUEST_PLAYAT = 202;
	
	public static final int STATUS_NONE = 0;	
	public static final int STATUS_PLAYING = 300;
	
	public int version = 1;
	
	public int query;
	public int queryparameter;
	
	public int request;
	public int requestparameter;
	
	public int status;
	public int statusparameter;
	/**
	 * For REQUEST_PLAYAT this field carries the target time rather than a status time.
	 */
	public long statusmediatime;
	public long statusmediaduration;
	
	public MITUNES() { 
		super(128);
	
		super.setID(ID);
	}
	
	protected void write() throws IndexOutOfBoundsException {
		
		writeINT(version);
		
		writeINT(query);
		writeINT(queryparameter);
		
		writeINT(request);
		writeINT(requestparameter);
		
		writeINT(status);
		writeINT(statusparameter);

		writeLONG(statusmediatime);
		writeLONG(statusmediaduration);
	}
	
	/**
	 * Fields are read in exactly the order write emits them; reordering either side misreads every
	 * later field.
	 */
	protected void read() throws IndexOutOfBoundsException {
		
		version = readINT();

		query = readINT();
		queryparameter = readINT();
		
		request = readINT();
		requestparameter = readINT();
		
		status = readINT();
		statusparameter = readINT();
		
		statusmediatime = readLONG();
		statusmediaduration = readLONG();
	}
}
