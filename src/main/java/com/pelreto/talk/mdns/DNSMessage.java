/*
 * Converts between a DNSPacket, whose header and section fields are big-endian byte arrays, and
 * the decoded header, questions and three record lists kept here. unfold clears all state, then
 * decodes the header, flag bits, counts, questions and each record section in turn. fold does the
 * reverse, first taking the counts from the array lengths. addQuestion and removeQuestion build
 * new arrays instead of resizing the existing one. Any failure inside unfold or fold is rethrown
 * as a DNSException that carries only the message.
 */
package com.pelreto.talk.mdns;

/**
* A DNS message. This is the high level representation of DNS data, see DNSPacket
* for low level representation.
*/

public class DNSMessage {
	/**
	* All information from the header section.
	*/
	private DnsHeader header = new DnsHeader ();

	/**
	* The list of questions to perform (connecting domain names to IP addresses for example)
	*/
	private Question [] questions = new Question [0];

	/**
	* The list of answers, giving the result of the previous questions from the
	* questions section.
	*/
	private Record [] answers = new Record [0];


	/**
	 * The authority and additional sections start empty, so fold writes zero counts for them until
	 * records are added.
	 */
	private Record [] authorities = new Record [0];

	private Record [] additionals = new Record [0];


	public void unfold (DNSPacket packet)
	throws DNSException
	{
		// Clearing first means nothing from an earlier message survives. A failure partway through
		// still leaves whatever was decoded before it, including section arrays with null slots.
		header = new DnsHeader ();
		questions = new Question [0];
		answers = new Record [0];
		authorities = new Record [0];
		additionals = new Record [0];

		try {
			header.id = DNS.readShort (packet.header.id);

			// For example, flags 0x8400 give response and authoritative true, opcode 0 and
			// response code 0.
			header.flags.response = DnsFlags.isSet (DNS.readShort (packet.header.flags), DNS.QR_MASK);
			// The mask 0x7800 shifted right by 11 leaves an opcode of 0..15.
			header.flags.opcode = (DNS.readShort (packet.header.flags) & DNS.OPCODE_MASK) >> 11;
			header.flags.authoritative = DnsFlags.isSet (DNS.readShort (packet.header.flags), DNS.AA_MASK);
			header.flags.truncated = DnsFlags.isSet (DNS.readShort (packet.header.flags), DNS.TC_MASK);
			header.flags.recursionDesired = DnsFlags.isSet (DNS.readShort (packet.header.flags), DNS.RD_MASK);
			header.flags.recursionAvailable = DnsFlags.isSet (DNS.readShort (packet.header.flags), DNS.RA_MASK);
			header.flags.reserved = (DNS.readShort (packet.header.flags) & DNS.Z_MASK) >> 4;
			header.flags.responseCode = (DNS.readShort (packet.header.flags) & DNS.RCODE_MASK) >> 0;

			// These counts are stored as read; the arrays below are sized from the packet's own
			// section arrays, not from these counts.
			header.questionCount = DNS.readShort (packet.header.questionCount);
			header.answerCount = DNS.readShort (packet.header.answerCount);
			header.authorityCount = DNS.readShort (packet.header.authorityCount);
			header.additionalCount = DNS.readShort (packet.header.additionalCount);

			questions = new Question [packet.questions.length];
			for (int i = 0; i < packet.questions.length; i++) {
				Question q = new Question ();
				q.name = DnsName.readCompressedName (packet, packet.questions [i].name).name;
				q.type = DNS.readShort (packet.questions [i].type);
				// The class field carries both the unicast-response bit and the query class, so
				// both are split from the same two bytes.
				q.unicastResponse = DNS.hasFlag (packet.questions [i].dnsClass, MDNS.UNICAST_BIT);
				q.qclass = DNS.readShort (packet.questions [i].dnsClass) & MDNS.QCLASS_MASK;
				questions [i] = q;
			}

			answers = new Record [packet.answers.length];
			for (int i = 0; i < packet.answers.length; i++) {
				// Record.create builds the record object for the raw entry, and its readRdata then
				// decodes the type-specific data, as A and AAAA do for addresses.
				Record a = Record.create (packet.answers [i]);
				a.readRdata (packet, packet.answers [i]);
				answers [i] = a;
			}

			authorities = new Record [packet.authorities.length];
			for (int i = 0; i < packet.authorities.length; i++) {
				Record a = Record.create (packet.authorities [i]);
				a.readRdata (packet, packet.authorities [i]);
				authorities [i] = a;
			}

			additionals = new Record [packet.additionals.length];
			for (int i = 0; i < packet.additionals.length; i++) {
				Record a = Record.create (packet.additionals [i]);
				a.readRdata (packet, packet.additionals [i]);
				additionals [i] = a;
			}

		} catch (Exception ex) {
			// Only the message is kept, for example "assertion: bad address"; the original
			// exception's type and stack are dropped.
			throw new DNSException (ex.getMessage ());
		}
	}


	/**
	 * isQuery and isResponse read the same QR flag, so exactly one of them is true.
	 */
	public boolean isQuery () {
		if (header.flags.response == false)
			return (true);
		else
			return (false);
	}


	public void setQuery () {
		header.flags.response = false;
	}


	public boolean isResponse () {
		if (header.flags.response == true)
			return (true);
		else
			return (false);
	}


	public void setResponse () {
		header.flags.response = true;
	}


	/**
	 * The opcode values 0, 1 and 2 mean standard query, inverse query and server status request.
	 */
	public boolean isStandardQuery () {
		if (header.flags.opcode == 0)
			return (true);
		else
			return (false);
	}


	public void setStandardQuery () {
		header.flags.opcode = 0;
	}


	public boolean isInverseQuery () {
		if (header.flags.opcode == 1)
			return (true);
		else
			return (false);
	}


	public void setInverseQuery () {
		header.flags.opcode = 1;
	}


	public boolean isServerStatusRequest () {
		if (header.flags.opcode == 2)
			return (true);
		else
			return (false);
	}


	public void setServerStatusRequest () {
		header.flags.opcode = 2;
	}


	public boolean isAuthoritativeAnswer () {
		if (header.flags.authoritative)
			return (true);
		else
			return (false);
	}


	public void setAuthoritativeAnswer (boolean authoritative) {
		header.flags.authoritative = authoritative;
	}


	/**
	 * Null is rejected. Each add copies the array into a new one that is one longer, so an array
	 * obtained earlier from getQuestions keeps its old contents.
	 */
	public void addQuestion (Question question) {
		if (questions == null || question == null)
			throw new IllegalArgumentException ();
		Question [] old = questions;
		questions = new Question [old.length + 1];
		for (int i = 0; i < old.length; i++)
			questions [i] = old [i];
		questions [questions.length - 1] = question;
	}


	public void addAnswer (Record answer) {
		answers = Record.appendRecord (answers, answer);
	}


	public void addAuthority (Record authority) {
		authorities = Record.appendRecord (authorities, authority);
	}


	public void addAdditional (Record additional) {
		additionals = Record.appendRecord (additionals, additional);
	}


	/**
	 * Matching is by identity (==), and only the first match is removed. If no match is found, the
	 * same array instance is kept.
	 */
	public void removeQuestion (Question question) {
		if (questions == null || question == null)
			throw new IllegalArgumentException ();
		Question [] old = questions;
		Question [] p = old;
		boolean contains = false;
		for (int i = 0; i < old.length; i++) {
			if (old [i] == question) {
				contains = true;
				break;
			}
		}
		if (contains == true) {
			p = new Question [old.length - 1];
			boolean found = false;
			int j = 0;
			for (int i = 0; i < old.length; i++) {
				if (found== false && old [i] == question)
					found = true;
				else
					p [j++] = old [i];
			}
		}
		questions = p;
	}


	public void removeAnswer (Record answer) {
		answers = Record.removeRecord (answers, answer);
	}


	public void removeAuthority (Record authority) {
		authorities = Record.removeRecord (authorities, authority);
	}


	public void removeAdditional (Record additional) {
		additionals = Record.removeRecord (additionals, additional);
	}


	/**
	 * These return the internal arrays themselves, so writing into an element slot changes the
	 * message.
	 */
	public Question [] getQuestions () {
		return (questions);
	}


	public Record [] getAnswers () {
		return (answers);
	}


	public Record [] getAdditionals () {
		return (additionals);
	}


	public DNSPacket fold ()
	throws DNSException
	{
		DNSPacket packet = new DNSPacket ();
		try {
			// Counts always come from the current array lengths and overwrite any counts left by
			// unfold.
			header.questionCount = questions.length;
			header.answerCount = answers.length;
			header.authorityCount = authorities.length;
			header.additionalCount = additionals.length;

			packet.header.id = DNS.writeShort (header.id);

			// Opcode and reserved are shifted in without masking, so they must stay within 0..15
			// and 0..7 or they spill into neighbouring flag bits. Response plus authoritative with
			// opcode 0 gives 0x8400.
			int flags = 0;
			flags |= (header.flags.response ? DNS.QR_MASK : 0);
			flags |= (header.flags.opcode << 11);
			flags |= (header.flags.authoritative ? DNS.AA_MASK : 0);
			flags |= (header.flags.truncated ? DNS.TC_MASK : 0);
			flags |= (header.flags.recursionDesired ? DNS.RD_MASK : 0);
			flags |= (header.flags.recursionAvailable ? DNS.RA_MASK : 0);
			flags |= (header.flags.reserved << 4);
			flags |= (header.flags.responseCode << 0);
			packet.header.flags = DNS.writeShort (flags);

			packet.header.questionCount = DNS.writeShort (header.questionCount);
			packet.header.answerCount = DNS.writeShort (header.answerCount);
			packet.header.authorityCount = DNS.writeShort (header.authorityCount);
			packet.header.additionalCount = DNS.writeShort (header.additionalCount);

			packet.questions = new DnsQuestion [questions.length];
			for (int i = 0; i < questions.length; i++) {
				DnsQuestion q = new DnsQuestion ();
				q.name = DnsName.encodeName (questions [i].name);
				q.type = DNS.writeShort (questions [i].type);
				// This sets the unicast bit back on top of the class, mirroring the split in
				// unfold.
				q.dnsClass = DNS.writeShort (
					questions [i].qclass |
					(questions [i].unicastResponse ? MDNS.UNICAST_BIT : 0));
				packet.questions [i] = q;
			}

			packet.answers = new DnsResourceRecord [answers.length];
			for (int i = 0; i < answers.length; i++) {
				// Each record fills a fresh DnsResourceRecord through its own writeRdata and is
				// given the packet being built.
				DnsResourceRecord a = new DnsResourceRecord ();
				answers [i].writeRdata (packet, a);
				packet.answers [i] = a;
			}

			packet.authorities = new DnsResourceRecord [authorities.length];
			for (int i = 0; i < authorities.length; i++) {
				DnsResourceRecord a = new DnsResourceRecord ();
				authorities [i].writeRdata (packet, a);
				packet.authorities [i] = a;
			}

			packet.additionals = new DnsResourceRecord [additionals.length];
			for (int i = 0; i < additionals.length; i++) {
				DnsResourceRecord a = new DnsResourceRecord ();
				additionals [i].writeRdata (packet, a);
				packet.additionals [i] = a;
			}
		} catch (Exception ex) {
			throw new DNSException (ex.getMessage ());
		}
		return (packet);
	}


	/**
	 * Shows only whether the message is a query (Q) or a response (R).
	 */
	public String toString () {
		StringBuffer sb = new StringBuffer ();
		sb.append ("M");
		sb.append ('<').append (header.flags.response ? "R" : "Q").append ('>');
		return (sb.toString ());
	}


	/**
	 * Decoded header fields. readFrom and writeTo perform the same per-field conversion as unfold
	 * and fold, with the flag bits handled by DnsFlags. writeTo writes the stored counts as they
	 * are rather than deriving them from any section arrays.
	 */
	static final class DnsHeader
	{
		int id = 0;
		DnsFlags flags = new DnsFlags();
		int questionCount = 0;
		int answerCount = 0;
		int authorityCount = 0;
		int additionalCount = 0;

		final void readFrom(DNSPacket p)
		{
			this.id = DNS.readShort(p.header.id);
			this.flags.readFrom(p);
			this.questionCount = DNS.readShort(p.header.questionCount);
			this.answerCount = DNS.readShort(p.header.answerCount);
			this.authorityCount = DNS.readShort(p.header.authorityCount);
			this.additionalCount = DNS.readShort(p.header.additionalCount);
		}

		final void writeTo(DNSPacket p)
		{
			p.header.id = DNS.writeShort(this.id);
			this.flags.writeTo(p);
			p.header.questionCount = DNS.writeShort(this.questionCount);
			p.header.answerCount = DNS.writeShort(this.answerCount);
			p.header.authorityCount = DNS.writeShort(this.authorityCount);
			p.header.additionalCount = DNS.writeShort(this.additionalCount);
		}
	}

}
