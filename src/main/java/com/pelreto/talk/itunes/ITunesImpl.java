/*
 * Implements ITunes on top of an ITunesProxy. open stores the server name, reply store and
 * handler, then opens the proxy with this object as its callbacks. The callback methods use that
 * state: onDiscuss starts a conversation, onSessionChanged forwards session events to the handler,
 * onStatus broadcasts playback status as an MITUNES message, and onMessage turns incoming MITUNES
 * queries and requests into proxy calls. close ends the conversation, closes the proxy and drops
 * the handler.
 */
package com.pelreto.talk.itunes;

import com.pelreto.talk.Conversation;
import com.pelreto.talk.Message;
import com.pelreto.talk.Talk;
import com.pelreto.x.BackingStore;
import com.pelreto.x.DBG;
import com.pelreto.x.Persistent;

final class ITunesImpl extends ITunes implements ITunesCallbacks {
	
	private final ITunesProxy engine;
	
	private String serverName;
	
	private Conversation conversation;
	
	private BackingStore store;
	private ITunesHandler handler;
	
	ITunesImpl(String name) {
		
		this.engine = new ITunesProxy(name);
	}

	public final void open(String localName, BackingStore replies, Persistent persist, ITunesHandler handler) 
		throws IllegalArgumentException 
	{
		// handler may be null here; onSessionChanged checks for it.
		if(localName == null || replies == null || persist == null) throw new IllegalArgumentException();
		
		DBG.msg("ITunes.open");
		
		this.serverName = localName;
		
		this.store = replies;
		this.handler = handler;
		
		try {
			// A failure here is only logged, so open can return without the proxy being open.
			engine.open(this, persist);
		}
		catch(Exception e) { DBG.msg(e); }
	}
	
	public final void onDiscuss(int error) {
		
		// Only code 1 starts a conversation; other codes are ignored.
		switch(error) { 
				
			case 1:
				
				try { conversation = Talk.discuss(engine, serverName); }
				catch(Exception e) { DBG.msg(e); }
				
				break;
		}
	}
	
	public final void onSessionChanged(Session id, boolean available) {
		
		try {
			
			// The handler is read once into a local, so a close that nulls the field between the
			// check and the call cannot cause a NullPointerException.
			ITunesHandler h = handler;
			
			if(h != null) h.handle(new ITEVSessionEvent(this, id.id, available));
		}
		catch(Exception e) { DBG.msg(e); }
	}
	
	public final void onStatus(PlaybackStatus status) {
		
		try {
			
			MITUNES msg = new MITUNES();
			
			msg.status = MITUNES.STATUS_PLAYING;
			msg.statusparameter = status.playing ? 1 : 0;
			msg.statusmediatime = status.remainingMs;
			msg.statusmediaduration = status.lengthMs;
			
			final byte[] data = msg.pack();
			
			engine.broadcast(data, data.length);
		}
		catch(Exception e) { DBG.msg(e); }
	}
	
	public final void onMessage(byte[] msg) {
	
		try {
			
			switch(Message.peek(msg)) {
				
				case MITUNES.ID: 
					
					MITUNES m = new MITUNES();
					
					m.unpack(msg);
					
					// One message can carry both a query and a request; both switches run, with
					// the query handled first.
					switch(m.query) {
					
						case MITUNES.QUERY_PLAYBACK_STATUS:
							
							if(store != null) {
								
								// The int parameter is turned into the string the proxy expects by
								// looking it up in the reply store.
								String c = store.lookup(m.queryparameter);
								
								engine.queryPlaybackStatus(c);
							}
							
							break;
					}
					
					switch(m.request) {
					
						case MITUNES.REQUEST_PLAYBACK_ID:
							
							if(store != null) {
								
								String c = store.lookup(m.requestparameter);
								
								engine.requestPlayItem(c);
							}
							
							break;
							
						case MITUNES.REQUEST_PLAYPAUSE:
							
							if(store != null) {
								
								String c = store.lookup(m.requestparameter);
								
								engine.requestPlayPause(c);
							}
							
							break;
							
						case MITUNES.REQUEST_PLAYAT:
							
							if(store != null) {
								
								String c = store.lookup(m.requestparameter);
								
								// The target time is carried in statusmediatime, not in
								// requestparameter.
								long t = m.statusmediatime;
								
								engine.requestPlayingTime(c, t);
							}
							
							break;
					}
					
					break;
			}
		}
		catch(Exception e) { DBG.msg(e); }
	}

	public final void close() {
		
		// The conversation is ended before the proxy it was opened on is closed.
		if(conversation != null) conversation.end();
		
		engine.close();
		
		handler = null;
		
		DBG.msg("ITunes.close");
	}
}
