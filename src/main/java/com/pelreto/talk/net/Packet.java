/*
 * Reads and writes fields of the datagrams NameServer receives and sends, in place in a byte
 * array: 16-bit big-endian header fields, a name of 16 characters each split into two nibbles
 * mapped to the letters A to P, and an answer record. The record setters are chained, each taking
 * the index returned by the previous one: setAnswerName, setTTL, setResourceDataLength, then one
 * setIPAddress per address.
 */
package com.pelreto.talk.net;

public class Packet {
    /* type */
    public static final int        NAME_QUERY_OPCODE   = 0x00;
    /**
     * Opcode values as getOpcode returns them, the top five bits of the flags word; 0x10 is that
     * field with only its highest bit set.
     */
    public static final int        NAME_RESPONSE_OPCODE = 0x10;


    /**
     * Flags are shifted left by 4 in setOpcodeAndFlags, so 0x10 lands at bit 8 and 0x40 at bit 10.
     */
    public static final int        FLAG_RECURSDES      = 0x10;

    /* Output in NAME_RESPONSE_OPCODE */
    public static final int        FLAG_AUTHANSWER     = 0x40;

    private static final int       FLAGS_OFFSET          = 0x02;
    private static final int       OPCODE_MASK           = 0xF800;
    private static final int       OPCODE_SHIFT          = 11;
    private static final int       QUESTION_COUNT_OFFSET = 0x04;
    private static final int       QUESTION_COUNT_POS    = 0x04;
    private static final int       ANSWER_COUNT_OFFSET   = 0x06;
    private static final int       NAME_SERVICE_COUNT_OFFSET = 0x08;
    private static final int       ADDITIONAL_COUNT_OFFSET   = 0x0A;
    /**
     * The name has a length byte at 12 and its 32 encoded characters from 13, so a full name ends
     * at 45.
     */
    private static final int       ANSWER_NAME_OFFSET    = 12;
    private static final int       QUESTION_NAME_OFFSET  = 13;
    private static final String    HALF_BYTE_ALPHABET    = "ABCDEFGHIJKLMNOP";

    public static int getOpcode( final byte[] buf ) {
        return readOpcode( buf, FLAGS_OFFSET, OPCODE_MASK, OPCODE_SHIFT );
    }

    public static int getQuestionCount( final byte[] buf ) {
        return readQuestionCount( buf, QUESTION_COUNT_OFFSET );
    }

    public static String getQuestionName( final byte[] buf ) {
        return readQuestionName( buf, QUESTION_NAME_OFFSET );
    }

    public static void setOpcodeAndFlags( final byte[] buf, final int opcode, final int flags ) {
        // Example: opcode 0x10 with flags 0x50 gives 0x8000 | 0x500 = 0x8500, written as bytes
        // 0x85 0x00 at offset 2.
        int val = ( opcode << OPCODE_SHIFT );
        val |= ( flags << 4 );
        writeShort( buf, FLAGS_OFFSET, val );
    }

    public static void setQuestionCount( final byte[] buf, final int count ) {
        writeShort( buf, QUESTION_COUNT_OFFSET, count );
    }

    public static void setAnswerCount( final byte[] buf, final int count ) {
        writeShort( buf, ANSWER_COUNT_OFFSET, count );
    }

    public static void setNameServiceCount( final byte[] buf, final int count ) {
        writeShort( buf, NAME_SERVICE_COUNT_OFFSET, count );
    }

    public static void setAdditionalCount( final byte[] buf, final int count ) {
        writeShort( buf, ADDITIONAL_COUNT_OFFSET, count );
    }

    public static int setAnswerName( final byte[] buf, final String name, final int type,
        final int clas ) {
        // Layout from 12: the 0x20 length byte, 32 name bytes, a zero terminator at 45, type at 46
        // and class at 48, so 50 is returned.
        buf[ANSWER_NAME_OFFSET] = 0x20;
        final int pos = writeQuestionName( buf, QUESTION_NAME_OFFSET, name );
        buf[pos] = 0;
        writeShort( buf, pos + 1, type );
        writeShort( buf, pos + 3, clas );
        return pos + 5;
    }

    public static int setTTL( final byte[] buf, final int pos, final int ttl ) {
        int p = pos;
        int b = ttl;

        // Big-endian, e.g. a TTL of 900 is written as 00 00 03 84.
        buf[p] = (byte) ( b >>> 24 );
        buf[p + 1] = (byte) ( b >> 16 );
        buf[p + 2]  = (byte) ( b >> 8 );
        buf[p + 3]  = (byte) b;
        return pos + 4;
    }

    public static int setResourceDataLength( final byte[] buf, int pos, final int length ) {
        writeShort( buf, pos, length );
        return pos + 2;
    }

    public static int setIPAddress( final byte[] buf, final int pos, final byte[] addr ) {
        int idx = pos;
        // Each address entry is a zero 16-bit word followed by the first four bytes of addr, six
        // bytes in all, matching the 6 per address passed to setResourceDataLength.
        writeShort( buf, idx, 0 );
        idx += 2;
        for ( int loop = 0; loop < 4; loop++ )
            buf[idx++] = addr[loop];
        return idx;
    }

    // private implementation
    private static int readOpcode( final byte[] buf, final int offset,
                                   final int opcodeMask, final int shift ) {
        // Returns -1 when the buffer cannot hold both bytes at offset, which matches neither
        // opcode constant.
        if ( offset + 1 >= buf.length )
            return -1;

        // Example: bytes 0x85 0x00 give 0x8500, masked to 0x8000 and shifted right 11 to 0x10.
        final int val = ( ( buf[offset] & 0xff ) << 8 ) | ( buf[offset + 1] & 0xff );
        return ( val & opcodeMask ) >> shift;
    }

    private static int readQuestionCount( final byte[] buf, final int offset ) {
        if ( offset + 1 >= buf.length )
            return -1;

        return ( ( ( buf[offset] & 0xff ) << 8 ) | ( buf[offset + 1] & 0xff ) );
    }

    private static void writeShort( final byte[] buf, final int pos, final int val ) {
        buf[pos] = (byte) ( val >> 8 );
        buf[pos + 1] = (byte) val;
    }

    private static void writeInt( final byte[] buf, final int pos, final int val ) {
        buf[pos] = (byte) ( val >>> 24 );
        buf[pos + 1] = (byte) ( val >> 16 );
        buf[pos + 2]  = (byte) ( val >> 8 );
        buf[pos + 3] = (byte) val;
    }

    private static String readQuestionName( final byte[] buf, final int offset ) {
        // Needs all 32 encoded bytes from offset, otherwise returns null, which equals no stored
        // name.
        if ( offset + 31 >= buf.length )
            return null;

        // decode the half-byte encoded name
        final StringBuffer sb = new StringBuffer( 16 );
        for ( int loop = 0; loop <= 30; loop = loop + 2 ) {
            final char  ch1 = (char) buf[offset + loop];
            final char  ch2 = (char) buf[offset + loop + 1];

            // Each pair becomes one character as the first letter's index times 16 plus the
            // second's.
            if ( ch1 == 'C' && ch2 == 'A' )
                sb.append( ' ' );
            else
                sb.append( (char)
                           ( ( HALF_BYTE_ALPHABET.indexOf( ch1 ) << 4 ) + HALF_BYTE_ALPHABET.indexOf( ch2 ) ) );
        }
        return sb.toString();
    }

    private static int writeQuestionName( final byte[] publicBuf, final int offset,
                                          final String name ) {
        // Names must already be 16 characters, as NameServer pads or cuts them to 15 plus a
        // terminator.
        if ( name.length() != 16 )
            throw new IllegalArgumentException();

        int offs = offset;

        for ( int loop = 0; loop < name.length(); loop++ ) {
            // Only the low byte of each character is encoded; a space becomes 'C','A', and 'R'
            // (0x52) becomes 'F','C'.
            final int val = name.charAt( loop ) & 0xff;
            if ( val == ' ' ) {
                publicBuf[offs++] = 'C';
                publicBuf[offs++] = 'A';
            } else {
                publicBuf[offs++] = (byte) HALF_BYTE_ALPHABET.charAt( val >> 4 );
                publicBuf[offs++] = (byte) HALF_BYTE_ALPHABET.charAt( val & 0x0f );
            }
        }
        return offs;
    }
}
