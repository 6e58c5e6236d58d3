package com.pelreto.talk.mdns;

/*
 * Constants and utility methods related with the Domain Name System (DNS).
 *
 */

public class DNS {

	/*
		             1  1  1  1  1  1
		0  1  2  3  4  5  6  7  8  9  0  1  2  3  4  5
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
		|QR|   Opcode  |AA|TC|RD|RA|   Z    |   RCODE   |
		+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+

	   	field	code	description
		QR	1	response(1), query (0)
		Opcode	4	SQ, IQ, SS
		AA	1	authoritative answer
		TC	1	message truncated
		RD	1	recursion desired
		RA	1	recursion available
		Z	3	zero
		RCode	4	OK, ERROR

	*/

	static final int QR_MASK = Integer.parseInt ("1000000000000000", 2);
	/**
	 * The opcode occupies bits 11..14, so it is masked and then shifted right by 11 to give 0..15.
	 */
	static final int OPCODE_MASK = Integer.parseInt ("0111100000000000", 2);
	static final int AA_MASK = Integer.parseInt ("0000010000000000", 2);
	static final int TC_MASK = Integer.parseInt ("0000001000000000", 2);
	static final int RD_MASK = Integer.parseInt ("0000000100000000", 2);
	static final int RA_MASK = Integer.parseInt ("0000000010000000", 2);
	/**
	 * Z occupies bits 4..6, so it is shifted right by 4 to give 0..7.
	 */
	static final int Z_MASK = Integer.parseInt ("0000000001110000", 2);
	static final int RCODE_MASK = Integer.parseInt ("0000000000001111", 2);

	private static int OPCODE_QUERY = 0;
	private static int OPCODE_IQUERY = 1;
	private static int OPCODE_STATUS = 2;

	private static int RCODE_OK = 0;
	private static int RCODE_FORMAT_ERROR = 1;
	private static int RCODE_SERVER_FAILURE = 2;
	private static int RCODE_NAME_ERROR = 3;
	private static int RCODE_NOT_IMPLEMENTED = 4;
	private static int RCODE_REFUSED = 5;

	/**
	* Address.
	* 32-bit ip address (four labels separated by dots.).
	*/
	public static final int TYPE_A = 1;

	/**
	* Name Server.
	*/
	public static final int TYPE_NS = 2;

	/**
	* Type MD (Mail destination).
	*/
	public static final int TYPE_MD = 3;

	/**
	* Type MF (Mail forwarder).
	*/
	public static final int TYPE_MF = 4;

	/**
	* Type CNAME (Canonical name for an alias).
	*/
	public static final int TYPE_CNAME = 5;

	/**
	* Start of a zone of authority.
	*/
	public static final int TYPE_SOA = 6;

	/**
	* Mailbox domain name.
	*/
	public static final int TYPE_MB = 7;

	/**
	* Mailgroup member.
	*/
	public static final int TYPE_MG = 8;

	/**
	* Mail rename domain name.
	*/
	public static final int TYPE_MR = 9;

	/**
	* Null RR.
	*/
	public static final int TYPE_NULL = 10;

	/**
	* Well known service description.
	*/
	public static final int TYPE_WKS = 11;

	/**
	* Domain name pointer.
	* Points to another part of the domain name space.
	*/
	public static final int TYPE_PTR = 12;

	/**
	* Host information.
	*/
	public static final int TYPE_HINFO = 13;

	/**
	* Mailbox or mail list information.
	*/
	public static final int TYPE_MINFO = 14;

	/**
	* Mail Exchanger.
	*/
	public static final int TYPE_MX = 15;

	/**
	* Text String.
	*/
	public static final int TYPE_TXT = 16;

	/**
	* IPv6 address. Value of type is 28 (0x1c).
	*/
	public static final int TYPE_AAAA = 28;

	/**
	* Service record. Value of type is 33 (0x21).
	*/
	public static final int TYPE_SRV = 33;

	/**
	* The Next Secure record.
	*/
	public static final int TYPE_NSEC = 47;

	/**
	* Zone transfer request.
	*/
	public static final int TYPE_AXFR = 252;

	/**
	* Request for mailbox-related records (MB, MG or MR).
	*/
	public static final int TYPE_MAILB = 253;

	/**
	* Request for mail agent RRs.
	*/
	public static final int TYPE_MAILA = 254;

	/**
	* Request for all records.
	*/
	public static final int TYPE_ANY = 255;

	/**
	* Class IN (0x01) for internet.
	*/
	public static final int CLASS_IN = 1;
	public static final int CLASS_CS = 2;
	public static final int CLASS_CH = 3;
	public static final int CLASS_HS = 4;






	private static int maxCacheBytes = 8092;
	private static int maxPacketSize = 1500;
	private static int maxTextLength = 16;
	private static int maxHostLength = 16;
	private static int maxServiceLength = 16;
	private static int maxKeyLength = 16;

	private static int maxLabelLength = 63;

	/** Offset bits (low 14) of a compressed label pointer. */
	static final int OFFSET_MASK = Integer.parseInt ("0011111111111111", 2);

	private static int maxByteValue = 255;  // 0xff
	private static int byteRange = 256;  // maxByteValue + 1


	static int readByte (byte [] data) {
		return (0xff & data [0]);
	}


	/**
	 * Reads data[0] and data[1] big-endian as unsigned, always 0..65535. For example, bytes 0x01
	 * 0xbb give 443.
	 */
	static int readShort (byte [] data) {
		return ((0xff & data [0]) << 8 |
			(0xff & data [1]));
	}


	/**
	 * Reads the bytes big-endian. A first byte of 0x80 or more gives a negative int, so bytes ff
	 * ff ff ff give -1.
	 */
	static int readInt (byte [] data) {
		return ((0xff & data [0]) << 24 |
			(0xff & data [1]) << 16 |
			(0xff & data [2]) << 8 |
			(0xff & data [3]));
	}


	/**
	 * This returns true only when every bit in flag is set, which matters for multi-bit masks.
	 */
	static boolean hasFlag (byte [] data, int flag) {
		return ((readShort (data) & flag) == flag);
	}


	/**
	 * Only the low 16 bits are kept. For example, 70000 (0x11170) is written as 0x11 0x70 and
	 * reads back as 4464.
	 */
	static byte [] writeShort (int value) {
		byte [] data = new byte [2];
		data [0] = (byte) ((value >> 8) & 0xff);
		data [1] = (byte) (value & 0xff);
		return (data);
	}


	/**
	 * This is the inverse of readInt, so -1 is written as ff ff ff ff.
	 */
	static byte [] writeInt (int value) {
		byte [] data = new byte [4];
		data [0] = (byte) (value >> 24);
		data [1] = (byte) ((value >> 16) & 0xff);
		data [2] = (byte) ((value >> 8) & 0xff);
		data [3] = (byte) (value & 0xff);
		return (data);
	}


	/**
	*
	* Is the first byte (octet) a pointer?
	* Pointers have the most significant two bits set high (value 0xc0).
	*
	*/
	static boolean isPointer (byte [] data) {
		// Only the top two bits are tested, so a first byte of 0x40 or 0x80 is not a pointer.
		return ((0xff & data [0]) & 0xc0) == 0xc0;
	}


	/**
	 * Failures surface as a plain Exception with the message "assertion: " plus text. DNSMessage
	 * rethrows it as DNSException with that message.
	 */
	static void check (String text, boolean ok)
	throws Exception
	{
		if (! ok)
			throw new Exception ("assertion: "+text);
	}


	/**
	 * An unknown opcode falls back to its decimal number.
	 */
	private static String opcodeName (int opcode) {
		switch (opcode) {
			case 0: return "SQ";
			case 1: return "IQ";
			case 2: return "SS";
			default: return (""+opcode);
		}
	}


	private static String rcodeName (int rcode) {
		switch (rcode) {
			case 0: return "OK";
			case 1: return "FORMAT ERROR";
			case 2: return "SERVER FAILURE";
			case 3: return "NAME ERROR";
			case 4: return "NOT IMPLEMENTED";
			case 5: return "REFUSED";
			default: return (""+rcode);
		}
	}


	/**
	 * An unknown type falls back to its decimal number, so 99 gives "99".
	 */
	static String typeName (int type) {
		switch (type) {
			case TYPE_A: return "A";
			case TYPE_NS: return "NS";
			case TYPE_MD: return "MD";
			case TYPE_MF: return "MF";
			case TYPE_PTR: return "PTR";
			case TYPE_SRV: return "SRV";
			case TYPE_TXT: return "TXT";
			case TYPE_AXFR: return "AXFR";
			case TYPE_AAAA: return "AAAA";
			case TYPE_CNAME: return "CNAME";
			case TYPE_ANY: return "ANY";
			case TYPE_HINFO: return "HINFO";
			case TYPE_NSEC: return "NSEC";
			case TYPE_WKS: return "WKS";
			case TYPE_SOA: return "SOA";
			case TYPE_MB: return "MB";
			case TYPE_MG: return "MG";
			case TYPE_MR: return "MR";
			case TYPE_NULL: return "NULL";
			case TYPE_MINFO: return "MINFO";
			case TYPE_MX: return "MX";
			case TYPE_MAILA: return "MAILA";
			case TYPE_MAILB: return "MAILB";
			default: return (""+type);
		}
	}


	/**
	 * This lists the same types that typeName names, so the two switches must change together.
	 */
	static boolean isKnownType (int type) {
		switch (type) {
			case TYPE_A:
			case TYPE_NS:
			case TYPE_MD:
			case TYPE_MF:
			case TYPE_PTR:
			case TYPE_SRV:
			case TYPE_TXT:
			case TYPE_AXFR:
			case TYPE_AAAA:
			case TYPE_ANY:
			case TYPE_HINFO:
			case TYPE_CNAME:
			case TYPE_NSEC:
			case TYPE_WKS:
			case TYPE_SOA:
			case TYPE_MB:
			case TYPE_MG:
			case TYPE_MR:
			case TYPE_NULL:
			case TYPE_MINFO:
			case TYPE_MX:
			case TYPE_MAILA:
			case TYPE_MAILB:
				return true;
			default:
				return false;
		}
	}


	/**
	 * An unknown class is wrapped in question marks, so 7 gives "?7?".
	 */
	static String className (int clas) {
		switch (clas) {
			case CLASS_IN: return "IN";
			case CLASS_CS: return "CS";
			case CLASS_CH: return "CH";
			case CLASS_HS: return "HS";
			default: return ("?"+clas+"?");
		}
	}


	static boolean isKnownClass (int clas) {
		switch (clas) {
			case CLASS_IN: return true;
			case CLASS_CS: return true;
			case CLASS_CH: return true;
			case CLASS_HS: return true;
			default: return false;
		}
	}


	/**
	 * Converts seconds to hours and minutes, dropping leftover seconds and not padding. For
	 * example, 3725 gives "1:2".
	 */
	static String formatTtl (int ttl) {
		int hour = ttl / 60 / 60;
		int min = (ttl / 60) % 60;
		return (hour+":"+min);
	}


	public static void main (String [] args) {
	}


	/**
	 * There are no instances; every member is static.
	 */
	private DNS () {
	}

}
