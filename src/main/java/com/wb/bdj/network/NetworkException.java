/*
 * Signals network failures as an IOException that carries only a text message.
 */
package com.wb.bdj.network;

/**
 * Exception for network-related errors
 */
public class NetworkException extends java.io.IOException
{

    private static final long serialVersionUID = 1;

    public NetworkException(String message)
    {
        super(message);
    }
}
