package com.brareno.member.model;

import com.brareno.auth.request.api.model.LoginResult;

import java.io.Serializable;

/**
 * Outcome of an account screen: no change (), logged out (true) or a new login (LoginResult).
 */
public class PPAccount implements Serializable {

    private final boolean logout;
    private final LoginResult loginResult;

    public PPAccount() {
        this(false);
    }

    public PPAccount(boolean logout) {
        this.logout = logout;
        this.loginResult = null;
    }

    public PPAccount(LoginResult loginResult) {
        this.logout = false;
        this.loginResult = loginResult;
    }

    public boolean isLogout() {
        return logout;
    }

    public boolean isLogin() {
        return loginResult != null;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }
}
