package com.ralvivia.common.network;

/**
 * The answer to a takeover step; accepting the terms gives the authorization code.
 */
public class TakeOverResponse {
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}
