package com.melnotro.sdk.android.model.data;

/**
 * The authentication part of a request: who signs in, with what, and from which device.
 */
public class AuthInfo
{
    private String identifier;
    private String credentials;
    private String mode;
    private String deviceId;
    private String nonce;
    private String version;

    public AuthInfo(String identifier, String credentials, String mode, String deviceId)
    {
        this.identifier = identifier;
        this.credentials = credentials;
        this.mode = mode;
        this.deviceId = deviceId;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public void setCredentials(String credentials)
    {
        this.credentials = credentials;
    }

    public String getMode()
    {
        return mode;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getNonce()
    {
        return nonce;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
