package com.brareno.sns.model;

/**
 * SNS 제공자<br>
 * SNS providers. {@code name().toLowerCase()} is the provider string sent to the server (NAVER is
 * sent as "nopenid").
 */
public enum SnsProvider {
    FACEBOOK,
    GOOGLE,
    NAVER,
    KAKAO
}
