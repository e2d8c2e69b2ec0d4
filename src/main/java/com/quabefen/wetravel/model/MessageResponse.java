package com.quabefen.wetravel.model;

/**
 * The server's answer to a request that changes something: a text and whether it worked.
 */
public class MessageResponse {

    private String message;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public boolean isMessageSuccess() {
        return success;
    }
}
