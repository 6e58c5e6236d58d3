package com.pelreto.talk.messages;

import com.pelreto.talk.Message;
import com.pelreto.talk.Participant;
import com.pelreto.talk.net.IPV4;

/**
 * The basic message type. Message itself just describes the
 * package, payload, and ID but not meta data. This class adds a timestamp and the origination.
 * 
 */
public abstract class BasicMessage extends Message {
    /**
     * A well-known message type id for setting the remote control key for any application to respond to.
     */
    private static int remoteKeyTypeId = 50500;

    /**
     * A well-known message type id for sending a "fling h-t-t-p, h-t-t-p-s, or just file url".
     */
    private static int flingTypeId = 50501;

    /**
     * Useful shortcut to obtain the size of the message internal memory
     */
    public final int size = data.length;

    /**
     * Time stamped when transmitted
     */
    private long timeStamp;

    /**
     * IPV4 address of origination
     */
    private long fromAddress;

    /**
     * Basic port address (not only TCP)
     */
    private int fromPort;

    /**
     * OPTIONAL unique user id on the client
     */
    private long user;

    /**
     * Setup value for fast header packing
     */
    protected BasicMessage(Participant from, int id, int size)
    {
        // The size handed to Message is the 28-byte header (8 timestamp, 8 address, 4 port, 8
        // user) plus the subclass payload. For example, FlingMessage passes 20, giving 48, and
        // RemoteKeyMessage passes 8, giving 36.
        super(size + 8 + 8 + 4 + 8);//size + timeStamp + fromAddress + fromPort + user

        setID(id);
        // With a null Participant, fromAddress and fromPort stay 0.
        if (from != null) {
            setFromAddress(IPV4.getDecimalValue(from.getAddress()));
            setFromPort(from.getPort());
        }
    }

    /**
     * Read-only timestamp written when the message is transformed into the byte-array payload.
     * 
     * @return timestamp of the sender's clock
     */
    public long getTimeStamp() {
        // This is only filled in by read(); on a locally built message it stays 0, because write()
        // stamps the clock into the payload without storing it here.
        return this.timeStamp;
    }

    /**
     * Specify the origination address
     * 
     * @return The IPV4 address where this message originated
     */
    public long getFromAddress() { return this.fromAddress; }

    /**
     * @param fromAddress Set the decimal address of the message source
     */
    public void setFromAddress(final long fromAddress) { this.fromAddress = fromAddress; }

    /**
     * @return The port where just before sending the application is listening. This is NOT the remote sending port.
     */
    public int getFromPort() { return this.fromPort; }

    /**
     * @param fromPort Where the sender is listening. This is NOT the remote sending port.
     */
    public void setFromPort(final int fromPort) { this.fromPort = fromPort; }

    /**
     * @return User ID if set. No guarantees on it's accuracy.
     */
    public long getUser() { return this.user; }

    /**
     * @param user An OPTIONAL client side platform "user" id
     */
    public void setUser(final long user) { this.user = user; }

    /**
     * Utility to do an easy translation from Java boolean to message int
     * 
     * @param value
     *            The boolean value to cast to int
     */
    public static int boolASINT(final boolean value) { return value ? 1 : 0; }

    /**
     * Utility to do an easy translation from message int to Java boolean
     * 
     * @param value
     *            The int value to cast to boolean
     */
    public static boolean intASBOOL(final int value) { return value == 0 ? false : true; }

    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        // The field order must match write() exactly. Subclasses call super.read() first, so this
        // header always precedes their payload.
        timeStamp = readLONG();
        fromAddress = readLONG();
        fromPort = readINT();
        user = readLONG();
    }

    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        // The current clock is written instead of the timeStamp field, so every transmission
        // carries a fresh send time.
        writeLONG(System.currentTimeMillis());
        writeLONG(fromAddress);
        writeINT(fromPort);
        writeLONG(user);
    }


    // Returns true if two messages are the same type
    public boolean equals(final Object other)
    {
        // Only the type ID is compared, so two messages of the same type with different contents
        // are equal. A null argument fails instanceof and returns false.
        if (!(other instanceof BasicMessage)) return false;
        BasicMessage message = (BasicMessage)other;
        if (getID() != message.getID()) return false;
        return true;
    }

    public int hashCode()
    {
        // This hash is consistent with equals, since equal IDs give equal hashes.
        return getID();
    }

}
