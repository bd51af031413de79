package com.brareno.member.api.model;

import java.io.Serializable;

/**
 * One account of the member's CI. snsCd is PMANG, FB, GOOGLE or NAVER.
 */
public class AuthId implements Serializable {

    private String snsCd;
    private String pmangId;
    private long accountSrl;

    public String getSnsCd() {
        return snsCd;
    }

    public String getPmangId() {
        return pmangId;
    }

    public long getAccountSrl() {
        return accountSrl;
    }
}
