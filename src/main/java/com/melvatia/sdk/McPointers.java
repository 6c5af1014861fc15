package com.melvatia.sdk;

/**
 * Addresses of the native layer's socket functions; 0 means the function is not there.
 */
public class McPointers {
    public long sendToPtr;
    public long recvFromPtr;
    public long sendMsgPtr;
    public long recvMsgPtr;
    public long connectPtr;
    public long sendPtr;
    public long recvPtr;
    public long selectPtr;
    public long closePtr;
}
