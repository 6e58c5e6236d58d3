package com.pelreto.talk.dacp;

public class DACP {

	public static boolean debug = false; //set to true to enable remote tracing

	private DACP() {
	}

}
