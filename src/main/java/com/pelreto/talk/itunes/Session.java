/*
 * Wraps an int session id. equals and hashCode depend only on the id, and boxedId holds the same
 * value as an Integer.
 */
package com.pelreto.talk.itunes;

final class Session {
	
	final Integer boxedId;
	
	final int id;
	
	Session(int id) {
		
		this.boxedId = new Integer(id);
		
		this.id = id;
	}
	
	public final boolean equals(Object o) {
		
		if(o instanceof Session) {
			
			Session s = (Session)o;
			
			return this.id == s.id;
		}
		
		return false;
	}
	
	public final int hashCode() { return id; }
	
	public final String toString() {
		
		return "Session<" + id + ">";
	}
}
