package com.rennonix.sdk.account;

import com.rennonix.sdk.SdkListener;

/**
 * Placeholder until the login (issue 4) is merged: only what the pay reads, and setSession in place
 * of a login for the pay tests.
 */
public class LoginController {
    private static LoginController instance;
    private AccountSession session;

    public static LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    public boolean isLogin() {
        return session != null;
    }

    public AccountSession getSession() {
        return session;
    }

    public void setSession(AccountSession session) {
        this.session = session;
    }

    public void logout(SdkListener l) {
        session = null;
    }
}
