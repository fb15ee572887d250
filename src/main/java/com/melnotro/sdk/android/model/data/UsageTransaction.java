package com.melnotro.sdk.android.model.data;

/**
 * The units consumed of one product and what they cost.
 */
public class UsageTransaction
{
    private String appId;
    private String productId;
    private long consumedUnits;
    private float chargeAmount;

    public String getAppId()
    {
        return appId;
    }

    public long getConsumedUnits()
    {
        return consumedUnits;
    }

    public float getChargeAmount()
    {
        return chargeAmount;
    }
}
