package com.pelreto.talk.itunes;

final class Database {

	final Integer boxedId;
	
	final int id;
	
	private String name;
	
	final int session;
	
	Database(int id, String name, int session) {
		
		this.boxedId = new Integer(id);
		
		this.id = id;
		
		// A null name becomes the text "null" here.
		this.name = "" + name;
		
		this.session = session;
	};
	
	/**
	 * Identity is id alone, so name and session do not affect equals or hashCode.
	 */
	public final boolean equals(Object o) {
		
		if(o instanceof Database) {
			
			Database d = (Database)o;
			
			return this.id == d.id;
		}
		
		return false;
	}
	
	public final int hashCode() { return id; }
	
	public final String toString() {
		
		return "Database<" + id + " " + name + ">";
	}
}
