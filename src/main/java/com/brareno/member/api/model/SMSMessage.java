package com.brareno.member.api.model;

/**
 * Default invitation text.
 */
public class SMSMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}
