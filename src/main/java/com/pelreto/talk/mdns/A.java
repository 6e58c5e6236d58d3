/*
 * Holds an IPv4 address record as a dotted-quad string. Reading turns four rdata bytes into that
 * string, and writing turns the string back into four bytes.
 */
package com.pelreto.talk.mdns;

import com.pelreto.x.Strings;

public class A extends Record {
	/**
	 * Kept until readRdata or setAddress replaces it.
	 */
	private String address = "0.0.0.0";


	public A () {
		setType (DNS.TYPE_A);
	}


	final void readRdata (DNSPacket packet, DnsResourceRecord rr)
	throws Exception
	{
		super.readRdata (packet, rr);
		// DNS.check throws an Exception with the message "assertion: bad address" unless the
		// big-endian rdLength is exactly 4.
		DNS.check ("bad address", DNS.readShort (rr.rdLength) == 4);
		// Masking with 0xff makes each signed byte 0..255, so the byte -64 prints as 192.
		int b1 = rr.rdata [0] & 0xff;
		int b2 = rr.rdata [1] & 0xff;
		int b3 = rr.rdata [2] & 0xff;
		int b4 = rr.rdata [3] & 0xff;
		address = b1+"."+b2+"."+b3+"."+b4;
	}


	public String getAddress () {
		return (address);
	}


	public void setAddress (String address) {
		this.address = address;
	}


	final void writeRdata (DNSPacket packet, DnsResourceRecord rr)
	throws Exception
	{
		DNS.check ("null address", address != null);
		String [] values = Strings.split (address, '.');
		// The address must split into exactly four parts.
		DNS.check ("bad address", values != null && values.length == 4);
		if (values != null) {
			rdlength = 4;
			rdata = new byte [4];
			// The cast keeps the low 8 bits, so "192" is stored as byte -64, which is 0xc0 on the
			// wire.
			rdata [0] = (byte) Integer.parseInt (values [0]);
			rdata [1] = (byte) Integer.parseInt (values [1]);
			rdata [2] = (byte) Integer.parseInt (values [2]);
			rdata [3] = (byte) Integer.parseInt (values [3]);
		}
		super.writeRdata (packet, rr);
	}


	public String toString () {
		StringBuffer sb = new StringBuffer ();
		sb.append (super.toString ());
		sb.append ('<').append (address).append ('>');
		return (sb.toString ());
	}

}
