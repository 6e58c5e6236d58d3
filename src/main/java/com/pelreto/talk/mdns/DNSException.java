package com.pelreto.talk.mdns;

/**
 * A DNS message or packet that could not be packed, unpacked, folded or unfolded; carries only
 * the message of the failure.
 */
public class DNSException extends Exception
{
    public DNSException(String message)
    {
        super(message);
    }
}
