package com.brareno.member.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * Accounts sharing the member's CI (pmangids) and how many are allowed (limitCount). token is the
 * one-time token of a password reset.
 */
public class AuthInfo implements Serializable {

    private String token;
    private List<AuthId> pmangids;
    private int limitCount;
    private String ciStatus;
    private boolean requireAdultAuth;

    public String getToken() {
        return token;
    }

    public List<AuthId> getPmangids() {
        return pmangids;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public String getCiStatus() {
        return ciStatus;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }
}
