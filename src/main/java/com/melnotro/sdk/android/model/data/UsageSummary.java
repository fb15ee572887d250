package com.melnotro.sdk.android.model.data;

/**
 * The units the user consumed in one app.
 */
public class UsageSummary
{
    private String appId;
    private long consumedUnits;

    public String getAppId()
    {
        return appId;
    }

    public long getConsumedUnits()
    {
        return consumedUnits;
    }
}
