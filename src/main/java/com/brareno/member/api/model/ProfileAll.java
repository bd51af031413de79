package com.brareno.member.api.model;

/**
 * The whole profile of the member.
 */
public class ProfileAll {

    private String nickname;
    private String gender;
    private String profileImgUrl;
    private MyArea area;

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public MyArea getArea() {
        return area;
    }
}
