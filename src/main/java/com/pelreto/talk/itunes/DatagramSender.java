/*
 * Sends one prepared packet on the given socket when run as a Runnable task; a failed send is
 * logged rather than thrown.
 */
package com.pelreto.talk.itunes;

import com.pelreto.x.DBG;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

final class DatagramSender implements Runnable {
	
	private final DatagramSocket socket;
	private final DatagramPacket packet;
	
	DatagramSender(DatagramSocket socket, DatagramPacket packet) {
		this.socket = socket;
		this.packet = packet;
	}
	
	public final void run() {
		
		try {
			// A null socket or packet makes run do nothing.
			if(this.socket != null && this.packet != null) socket.send(packet);
		}
		catch(Exception e) {
			
			DBG.out("INGEST SEND FAILED");
		}
	}
}
