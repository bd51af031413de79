package com.brareno.device.model;

import java.util.Locale;

/**
 * Server locale codes, sent as "local_cd". Languages the server has no code for use ENG.
 */
public enum LocalCd {
    KOR("ko"),
    ENG("en"),
    JPN("ja"),
    CHN("zh");

    private final String langCd;

    LocalCd(String langCd) {
        this.langCd = langCd;
    }

    public static LocalCd getLocalCdByLangCd(String langCd) {
        for (LocalCd localCd : values()) {
            if (localCd.langCd.equals(langCd == null ? null : langCd.toLowerCase(Locale.US))) {
                return localCd;
            }
        }
        return ENG;
    }
}
