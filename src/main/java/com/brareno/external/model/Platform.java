package com.brareno.external.model;

/**
 * External platforms whose session a game can hand to the SDK (PPExternalConfig). The order is
 * public: PPExternalConfig.Builder.setPlatform(int) and the config map take the index. code is
 * the platform's code sent to the server and the customer center.
 */
public enum Platform {
    BAND("band"),
    KAKAO("kakao");

    public final String code;

    Platform(String code) {
        this.code = code;
    }
}
