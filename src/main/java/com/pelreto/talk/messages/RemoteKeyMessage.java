package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;

/**
 * Describes the sending of a remote control keystroke event for an HC application
 * to possibly respond to. Like other messages, you don't HAVE to do anything for
 * the message to be legit.
 * 
 *
 */
public class RemoteKeyMessage extends BasicMessage {
    /**
     * A well-known message type id for setting the remote control key for any application to respond to.
     */
    public final static int ID = 50500;

    /**
     * Remote control conventions
     */ 
    public static final int REMOTE_CODE_ENTER = 10;
    /**
     * 10 and 37 to 40 coincide with the java.awt.event.KeyEvent codes for Enter and the arrow
     * keys.
     */
    public static final int REMOTE_CODE_LEFT = 37;
    public static final int REMOTE_CODE_UP = 38;
    public static final int REMOTE_CODE_RIGHT = 39;
    public static final int REMOTE_CODE_DOWN = 40;
    public static final int REMOTE_CODE_PREV = 424;
    public static final int REMOTE_CODE_NEXT = 425;
    public static final int REMOTE_CODE_POPUP = 461;

    /**
     * Colors
     */
    public static final int REMOTE_CODE_RED = 55551;
    /**
     * The color keys and the top menu key use the contiguous range 55551 to 55555. New codes must
     * not collide with these or with the values above.
     */
    public static final int REMOTE_CODE_BLUE = 55552;
    public static final int REMOTE_CODE_GREEN = 55553;
    public static final int REMOTE_CODE_YELLOW = 55554;

    /**
     * Top menu key. It's a convenience
     */    
    public static final int REMOTE_CODE_TOPMENU = 55555;

    /**
     * The flag for a keypress
     */
    public final static int REMOTE_IDIOM_PRESSED = 401;

    /**
     * The key code from one of the well-known values OR an OS-specific JAVA keystroke value
     * if no transport type is set.
     */
    private int keyCode;
    
    /**
     * Defined custom constant of how to interpret the keycode such as a Java VK_XYZ or one of
     * the supported x-ref remote control conventions
     */
    private int keyIdiom;
    
    
    /**
     * With a null origin, the from address and port stay 0.
     */
    public RemoteKeyMessage()
    {
        this(null, ID);
    }

    /**
     * Construct to pass to a given application. The device or app may choose to differentiate
     * between Participant connections and just use the remote request address. 
     * 
     * @param from The station or client where the remote key event originated, or null.
     */
    public RemoteKeyMessage(Participant from)
    {
        this(from, ID);
    }
      
    /**
     * Whatever Participant is given here is stored as the origin address and port, whatever the
     * parameter name says.
     */
    protected RemoteKeyMessage(Participant to, int typeId)
    {
    	// The payload is 8 bytes: the keyCode and keyIdiom ints. keyIdiom defaults to 0.
    	super(to, typeId, 2*4);
    }

    /**
     * @return the keyCode for the applications to monitor. Without interpretation.
     */
    public int getKeyCode() {
        return keyCode;
    }
    
    /**
     * Set the enumerated key press. Note that the interpretation still depends upon 
     * some type of transport type flag or message id/roles to clarify what the key means.
     * 
     * @param keyCode The key that was pressed on the originating station.
     */
    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * @return The way to interpret the keystroke. Java is a default value at 0.
     */
    public int getKeyIdiom() {
        return keyIdiom;
    }

    /**
     * @param idiom Set the way to interpret the keycode. The default is Java VK_* numbers of 0.
     */
    public void setKeyIdiom(int idiom) {
        this.keyIdiom = idiom;
    }

    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        super.read();
        // The order must match write(): keyCode, then keyIdiom.
        keyCode = readINT();
        keyIdiom = readINT();
    }
    
    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        super.write();        
        writeINT(keyCode);
        writeINT(keyIdiom); 
    }

}
