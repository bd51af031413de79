package com.brareno.member.api.model;

import com.brareno.auth.request.api.model.Contact;
import com.brareno.network.api.model.YN;

import java.io.Serializable;

/**
 * A platform member. regPath is "PMANG" for email accounts, else the SNS or platform it came from.
 */
public class Member implements Serializable {

    private long memberId;
    private String email;
    private String nickname;
    private String profileImgUrl;
    private YN anonymousYn;
    private YN adultAuthYn;
    private String regPath;
    private Contact contact;

    public long getMemberId() {
        return memberId;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public YN getAnonymousYn() {
        return anonymousYn;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public void setAdultAuthYn(YN adultAuthYn) {
        this.adultAuthYn = adultAuthYn;
    }

    public String getRegPath() {
        return regPath;
    }

    public Contact getContact() {
        return contact;
    }
}
