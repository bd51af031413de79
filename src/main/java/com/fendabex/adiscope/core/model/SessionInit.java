package com.fendabex.adiscope.core.model;

/**
 * Reply of GET /session/init.
 */
public class SessionInit {

    private String sessionKey;

    public String getSessionKey() {
        return sessionKey;
    }
}
