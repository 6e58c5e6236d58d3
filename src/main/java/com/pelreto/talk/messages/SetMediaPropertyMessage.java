package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;

/**
 * A root message for naming various properties in various formats. Designed to
 * expose a more specific remote set-method.
 * 
 * EVERYTHING is optional. For example, gain is float on one type of system.
 * Another has iValue hold it. Another sets mark. Etc.
 * 
 *
 */
public abstract class SetMediaPropertyMessage extends MediaMessage {
    /**
     * Defines a few things that should be supported. This message is meant to
     * be replaced in many cases. It's more about identifying the remote
     * contract.
     */
    public final static int RATE = 1;
    /**
     * Property codes start at 1, so an unset property of 0 matches none of them.
     */
    public final static int GAIN = 2;
    public final static int MARK = 3;
    public final static int TIME = 4;

    /**
     * One of the supported properties
     */
    private int property;

    /**
     * If there's an int value, it is implicitly appropriate based upon the
     * invoked property value.
     */
    private int iValue;

    /**
     * Similar to an iValue, use in your derivation as if it's a property.
     */
    private long lValue;

    /**
     * Similar to an iValue, use in your derivation as if it's a property.
     */
    private float fValue;

    /**
     * Try to only use one of these unless you know what you are doing.
     * 
     * @param from The platform that originated this message
     */
    protected SetMediaPropertyMessage(Participant from, int messageType)
    {
        // The payload is 20 bytes: the property, iValue and scaled fValue ints (12) plus the
        // lValue long (8). Subclasses supply the message type.
        super(from, messageType, 5*4);        
    }

    public int getProperty() {
        return property;
    }

    public void setProperty(int property) {
        this.property = property;
    }

    public int getIValue() {
        return iValue;
    }

    public void setIValue(int iValue) {
        this.iValue = iValue;
    }

    public long getLValue() {
        return lValue;
    }

    public void setLValue(long lValue) {
        this.lValue = lValue;
    }

    public float getFValue() {
        return fValue;
    }

    public void setFValue(float fValue) {
        this.fValue = fValue;
    }
    
    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        super.read(); 
        property = readINT();
        iValue = readINT();
        lValue = readLONG();
        // fValue travels as fValue * 10000 truncated to an int, so only four decimals survive.
        fValue = MediaMessage.scaleITOF(readINT());
    }
    
    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        super.write();     
        // This conversion throws for an fValue beyond ±214748 even when the property does not use
        // fValue.
        int outFValue = MediaMessage.scaleFTOI(fValue);
        writeINT(property);
        writeINT(iValue);
        writeLONG(lValue);
        writeINT(outFValue);
    }

}
