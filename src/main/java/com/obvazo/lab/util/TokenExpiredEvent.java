package com.obvazo.lab.util;

/**
 * Posted on EventBus by TokenAuthenticator; message is "LOGIN_FAILED" or "NET_ERROR".
 */
public class TokenExpiredEvent {

    private final String message;

    public TokenExpiredEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
