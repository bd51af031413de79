package com.brareno.member.model;

/**
 * How PPMember.login logs in: external session, pmang auto login or the login screens.
 */
public enum LoginMethod {
    EXTERN_AUTO_LOGIN, PMANG_AUTO_LOGIN, PMANG_MANUAL_LOGIN
}
