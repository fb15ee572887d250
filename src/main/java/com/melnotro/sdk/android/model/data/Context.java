package com.melnotro.sdk.android.model.data;

/**
 * The context part of a request: the session and the app, product, store or payin it is about.
 */
public class Context
{
    private String sessionKey;
    private String appId;
    private String developerId;
    private String productId;
    private String storeId;
    private String payinId;

    public void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setDeveloperId(String developerId)
    {
        this.developerId = developerId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public void setStoreId(String storeId)
    {
        this.storeId = storeId;
    }

    public void setPayinId(String payinId)
    {
        this.payinId = payinId;
    }
}
