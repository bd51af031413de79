package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

/**
 * SSO state of an SNS account and whether it can be disconnected.
 */
public class SnsSsoResult {

    private YN ssoYn;
    private boolean isAbleToDisconnect;

    public YN getSsoYn() {
        return ssoYn;
    }

    public boolean getIsAbleToDisconnect() {
        return isAbleToDisconnect;
    }
}
