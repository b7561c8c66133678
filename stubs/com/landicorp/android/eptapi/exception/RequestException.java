/*
 * Stand-in for com.landicorp.android.eptapi.exception.RequestException of the Landi (联迪) terminal
 * SDK: a request the device service refused.
 */
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
