package com.melnotro.sdk.android.model.data;

/**
 * The account and session key the server gives on sign-in.
 */
public class Session
{
    private String accountId;
    private String sessionKey;

    public String getAccountId()
    {
        return accountId;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }
}
