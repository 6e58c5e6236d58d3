/*
 * Item with an id, label and rank. equals and hashCode use only the id, so items with the same id
 * but different labels count as equal.
 */
package com.pelreto.talk.itunes;

final class ListItem {

	final Integer boxedId;
	
	private int id;
	private int spare;
	
	final String label;
	
	final int rank;
	
	ListItem(int id, int kind, String label, int rank) {
		
		this.boxedId = new Integer(id);
		
		this.id = id;
		
		this.label = label;
		
		this.rank = rank;
	}
	
	public final boolean equals(Object o) {
		
		if(o instanceof ListItem) {
			
			ListItem l = (ListItem)o;
			
			return this.id == l.id;
		}
		
		return false;
	}
	
	public final int hashCode() { return id; }
	
	public final String toString() {
		
		return "Item<" + id + " " + label + ">";
	}
}
