/*
 * Holds a host and port as a value whose equality compares the host's numeric IPv4 value, not its
 * text, together with the port. The hash is computed once in the constructor.
 */
package com.pelreto.talk.itunes;

import com.pelreto.talk.net.IPV4;
import com.pelreto.x.DBG;

final class Endpoint {
	
	final String host;
	final int port;
	
	private final long address;
	
	private final int hash;
	
	Endpoint(String host, int port) throws IllegalArgumentException {
		
		try {
			this.host = host;
			this.address = IPV4.getDecimalValue(this.host);
			
			this.port = port;
			
			// The hash is built from the numeric address rather than the host text, so endpoints
			// that are equal under equals also hash alike.
			this.hash = (address + ":" + this.port).hashCode();
		}
		catch(Exception e) {
			
			DBG.msg(e);
			
			// Any exception from converting the host is logged and rethrown as an
			// IllegalArgumentException with no message.
			throw new IllegalArgumentException();
		}
	}
	
	public final boolean equals(Object o) {
		
		if(o instanceof Endpoint) {
			
			Endpoint e = (Endpoint)o;
			
			boolean ah = this.address == e.address;
			boolean ph = this.port == e.port;
			
			return ah && ph;
		}
		
		return false;
	}
	
	public final int hashCode() { return hash; }
	
	public final String toString() {
		
		return "<" + host + ":" + port + ">";
	}
}
