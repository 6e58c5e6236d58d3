/*
 * Holds an IPv6 address record as eight colon-separated hex groups. readRdata decodes sixteen
 * rdata bytes as eight big-endian 16-bit values, and writeRdata encodes them back in the same
 * order.
 */
package com.pelreto.talk.mdns;

import com.pelreto.x.Strings;

/*
 * IPv6 address record. Value of type is 28 (0x1c).
 */

public class AAAA extends Record {
	/**
	 * Written out as eight groups, the count that writeRdata's split requires.
	 */
	private String address = "0:0:0:0:0:0:0:0";


	public AAAA () {
		setType (DNS.TYPE_AAAA);
	}


	final void readRdata (DNSPacket packet, DnsResourceRecord rr)
	throws Exception
	{
		super.readRdata (packet, rr);
		// Fails with "assertion: bad address" unless rdLength reads as 16.
		DNS.check ("bad address", DNS.readShort (rr.rdLength) == 16);
		byte [] s1 = new byte [2];
		byte [] s2 = new byte [2];
		byte [] s3 = new byte [2];
		byte [] s4 = new byte [2];
		byte [] s5 = new byte [2];
		byte [] s6 = new byte [2];
		byte [] s7 = new byte [2];
		byte [] s8 = new byte [2];
		// Each byte pair gets its own 2-byte array because DNS.readShort reads only data[0] and
		// data[1].
		System.arraycopy (rr.rdata,  0, s1, 0, 2);
		System.arraycopy (rr.rdata,  2, s2, 0, 2);
		System.arraycopy (rr.rdata,  4, s3, 0, 2);
		System.arraycopy (rr.rdata,  6, s4, 0, 2);
		System.arraycopy (rr.rdata,  8, s5, 0, 2);
		System.arraycopy (rr.rdata, 10, s6, 0, 2);
		System.arraycopy (rr.rdata, 12, s7, 0, 2);
		System.arraycopy (rr.rdata, 14, s8, 0, 2);
		int e1 = DNS.readShort (s1);
		int e2 = DNS.readShort (s2);
		int e3 = DNS.readShort (s3);
		int e4 = DNS.readShort (s4);
		int e5 = DNS.readShort (s5);
		int e6 = DNS.readShort (s6);
		int e7 = DNS.readShort (s7);
		int e8 = DNS.readShort (s8);
		// Integer.toHexString gives lowercase digits without leading zeros, so bytes 0x0d 0xb8
		// give "db8" and a zero group gives "0". A decoded address therefore always has eight
		// groups and no "::" shortening.
		address = Integer.toHexString (e1)+":"+
			  Integer.toHexString (e2)+":"+
			  Integer.toHexString (e3)+":"+
			  Integer.toHexString (e4)+":"+
			  Integer.toHexString (e5)+":"+
			  Integer.toHexString (e6)+":"+
			  Integer.toHexString (e7)+":"+
			  Integer.toHexString (e8);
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
		// The address must split into exactly eight parts, or the check throws.
		String [] values = Strings.split (address, ':');
		DNS.check ("bad address", values != null && values.length == 8);
		if (values == null)
			throw new Exception ();
		// Each group is parsed in base 16, so "fe80" gives 65152, which writeShort turns into the
		// bytes 0xfe and 0x80. A non-hex or empty group throws NumberFormatException, and
		// writeShort keeps only the low 16 bits.
		byte [] s1 = DNS.writeShort (Integer.parseInt (values [0], 16));
		byte [] s2 = DNS.writeShort (Integer.parseInt (values [1], 16));
		byte [] s3 = DNS.writeShort (Integer.parseInt (values [2], 16));
		byte [] s4 = DNS.writeShort (Integer.parseInt (values [3], 16));
		byte [] s5 = DNS.writeShort (Integer.parseInt (values [4], 16));
		byte [] s6 = DNS.writeShort (Integer.parseInt (values [5], 16));
		byte [] s7 = DNS.writeShort (Integer.parseInt (values [6], 16));
		byte [] s8 = DNS.writeShort (Integer.parseInt (values [7], 16));
		// Groups are laid out in order, two bytes each, filling offsets 0 through 15.
		rdata = new byte [16];
		System.arraycopy (s1, 0, rdata,  0, 2);
		System.arraycopy (s2, 0, rdata,  2, 2);
		System.arraycopy (s3, 0, rdata,  4, 2);
		System.arraycopy (s4, 0, rdata,  6, 2);
		System.arraycopy (s5, 0, rdata,  8, 2);
		System.arraycopy (s6, 0, rdata, 10, 2);
		System.arraycopy (s7, 0, rdata, 12, 2);
		System.arraycopy (s8, 0, rdata, 14, 2);
		super.writeRdata (packet, rr);
	}


	public String toString () {
		StringBuffer sb = new StringBuffer ();
		sb.append (super.toString ());
		sb.append ('<').append (address).append ('>');
		return (sb.toString ());
	}

}
