package com.rennonix.sdk.account;

/**
 * Placeholder until the login (issue 4) is merged: only what the pay reads.
 */
public class AccountSession {
    public String token = "";
}
