package com.pelreto.talk.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class NameServer implements Runnable {

    private static final int NBNS_PORT       = 137;
    private static final char NAME_TERMINATOR = '\u0000';

    private static final int DEFAULT_TTL           = 15 * 60;
    private              DatagramSocket socket;
    private              byte[]         buffer    = new byte[1024];
    private              String[]       names;
    private              InetAddress[]  addresses;
    private              boolean        closed    = false;
    private              InetAddress    override;

    private final String localSelf;

    public NameServer( final String[] nms, final InetAddress[] addrs ) {
        localSelf = null;
        names = new String[nms.length];
        for ( int loop = 0; loop < nms.length; loop++ ) {
            final StringBuffer sb = new StringBuffer( 16 );
            if ( nms[loop].length() > 15 ) {
                sb.append( nms[loop].substring( 0, 15 ) );
            } else {
                sb.append( nms[loop] );
                while ( sb.length() < 15 )
                    sb.append( ' ' );
            }
            sb.append( '\u0000' );
            names[loop] = sb.toString();
        }
        addresses = addrs;
    }

    public NameServer( final String selfHostName ) {
        StringBuffer sb = new StringBuffer( 16 );
        if ( selfHostName.length() > 15 ) {
            sb.append( selfHostName.substring( 0, 15 ) );
        } else {
            sb.append( selfHostName );
            while ( sb.length() < 15 )
                sb.append( ' ' );
        }
        sb.append( '\u0000' );
        localSelf = sb.toString();
    }

    public void open( final InetAddress override ) {
        this.override = override;
    }

    public void run() {
        try {
            synchronized ( this ) {
                if ( closed )
                    return;
                socket = new DatagramSocket( NBNS_PORT );
            }
            DatagramPacket dg = new DatagramPacket( buffer, buffer.length );

            while ( true ) {
                DatagramSocket tmp;
                synchronized ( this ) {
                    if ( closed )
                        break;
                    tmp = socket;
                }

                dg.setLength( buffer.length );
                tmp.receive( dg );

                InetAddress caddr = dg.getAddress();
                int         cport = dg.getPort();
                final byte[] data = Arrays.copyOfRange( buffer, dg.getOffset(), dg.getOffset() + dg.getLength() );
                try {
                    if ( Packet.getOpcode( data ) == Packet.NAME_QUERY_OPCODE )
                        handleQuery( data, caddr, cport );
                } catch ( Exception ex ) {
                    ex.printStackTrace(); // the next query is still answered
                }
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public void close() {
        DatagramSocket tmp;
        synchronized ( this ) {
            tmp = socket;
            closed = true;
            socket = null;
        }
        if ( tmp != null )
            tmp.close();
    }

    private void receiveLoop() throws Exception {
        synchronized ( this ) {
            if ( closed )
                return;
            socket = new DatagramSocket( NBNS_PORT );
        }
        DatagramPacket dg = new DatagramPacket( buffer, buffer.length );

        while ( true ) {
            DatagramSocket tmp;
            synchronized ( this ) {
                if ( closed )
                    break;
                tmp = socket;
            }

            dg.setLength( buffer.length );
            tmp.receive( dg );

            InetAddress caddr = dg.getAddress();
            int         cport = dg.getPort();
            final byte[] data = Arrays.copyOfRange( buffer, dg.getOffset(), dg.getOffset() + dg.getLength() );
            if ( Packet.getOpcode( data ) == Packet.NAME_QUERY_OPCODE )
                handleQuery( data, caddr, cport );
        }
    }

    private void handleQuery( final byte[] buf, final InetAddress addr, final int port )
            throws Exception {
        System.out.println( "Incoming:  " );
        int count = Packet.getQuestionCount( buf );
        if ( count != 1 )
            return;

        String name = Packet.getQuestionName( buf );
        if ( localSelf != null && localSelf.equals( name ) ) {
            sendNameResponse( name, addr, port );
            return;
        }

        // the single-name constructor leaves the name list unset
        for ( int loop = 0; names != null && loop < names.length; loop++ ) {
            if ( names[loop].equals( name ) ) {
                sendNameResponse( name, addr, port );
                return;
            }
        }
    }

    private void sendNameResponse( final String name, final InetAddress addr, final int port ) {
        System.out.println( "Sending name response to " + addr );
        final byte[] outBuf = this.buffer;
        Packet.setOpcodeAndFlags( outBuf, Packet.NAME_RESPONSE_OPCODE, Packet.FLAG_AUTHANSWER | Packet.FLAG_RECURSDES );
        Packet.setQuestionCount( outBuf, 0 );
        Packet.setAnswerCount( outBuf, 1 );
        Packet.setNameServiceCount( outBuf, 0 );
        Packet.setAdditionalCount( outBuf, 0 );

        int pos = Packet.setAnswerName( outBuf, name, 0x20, 0x01 );
        pos = Packet.setTTL( outBuf, pos, DEFAULT_TTL );
        if ( override != null ) {
            pos = Packet.setResourceDataLength( outBuf, pos, 6 );
            byte[] addrBuf = override.getAddress();
            pos = Packet.setIPAddress( outBuf, pos, addrBuf );

        } else {
            // the single-name constructor answers with this host's address, and keeps the first
            // one found
            if ( addresses == null ) {
                final InetAddress self = Network.getLocalAddress();
                if ( self == null )
                    throw new IllegalStateException( "no local address" );
                addresses = new InetAddress[] { self };
            }
            pos = Packet.setResourceDataLength( outBuf, pos, addresses.length * 6 );
            for ( int loop = 0; loop < addresses.length; loop++ ) {
                byte[] addrBuf = addresses[loop].getAddress();
                pos = Packet.setIPAddress( outBuf, pos, addrBuf );
            }
        }
        DatagramPacket dg = new DatagramPacket( outBuf, pos, addr, port );
        final DatagramSocket tmp;
        synchronized ( this ) {
            tmp = socket;
        }
        if ( tmp == null )
            return;
        try {
            tmp.send( dg );
            System.out.println( "Sent response to " + addr );
        } catch ( IOException io ) {
            io.printStackTrace();
        }
    }

    public static void main( final String[] args ) throws Exception {


        try {
            String[] names = { "RIO", "POSTCARD" };
            InetAddress self = Network.getLocalAddress();
            System.out.println( "hi from " + self.getHostAddress() );
            InetAddress[] addrs = { self };
            NameServer ns = new NameServer( names, addrs );
            Thread t = new Thread( ns );
            t.start();

            System.out.println( "Press return to quit server..." );
            while ( true ) {
                int value = System.in.read();
                if ( value == -1 || value == '\n' )
                    break;
            }
            System.out.println( "Quitting..." );

            ns.close();
            t.join();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
