package com.pelreto.talk.dacp;

import com.pelreto.x.HEX;
import com.pelreto.x.Random;

/**
 * NOTE: scope or name should not contain the '.' character,
 * which delimits the parts of the pair's key.
 */
final class TokenPair {

	/**
	 * The key built from these fields decides equals and hashCode, so a '.' inside scope or name
	 * can make two different pairs produce the same key.
	 */
	final String scope, name;
	final byte[] tokenBytes;
	final String token;
	
	private String key;
	
	TokenPair(String scope, String name) {
		
		//
		// NOTE: generates a random 8 byte token.
		//
		// scope and name are not checked for the
		// '.' delimiter used for the string pair
		// representation.
		//
		
		this.scope = scope;
		this.name = name;
		
		tokenBytes = new byte[8];
		Random.next(tokenBytes);
		token = HEX.toHex(tokenBytes);
				
		// Key has the form scope.name.token, for example "a.b." followed by the hex token.
		key = scope + "." + name + "." + token;
	}
	
	TokenPair(String scope, String name, String token) {
		
		//
		// NOTE: constructs the pair around an imported token
		//
		// scope and name are not checked for the
		// '.' delimiter used for the string pair
		// representation.
		//
		
		this.scope = scope;
		this.name = name;
		
		// Here tokenBytes hold the encoded characters of the token text, not raw random bytes. A
		// null token leaves them empty and the key ending in ".null".
		this.tokenBytes = token != null ? token.getBytes() : new byte[0];
		this.token = token;
		
		key = scope + "." + name + "." + token;
	}
	
	public final boolean equals(Object o) 	{ 
		
		if(o instanceof TokenPair) {
			
			TokenPair p = (TokenPair)o;
			
			// Only the key is compared, so pairs built by either constructor are equal when scope,
			// name and token match.
			return key.equals(p.key);
		}
		
		return false; 
	}
	
	public final int hashCode() { 
		return key.hashCode();
	}
	
	public final String toString() {
		return "Pair<" + key + ">";
	}
}
