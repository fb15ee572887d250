package com.melnotro.sdk.android.model.data;

/**
 * A top-up a payin offers: its sku and what it is worth.
 */
public class PayinSku
{
    private String skuId;
    private float amount;
    private String currency;

    public String getSkuId()
    {
        return skuId;
    }

    public float getAmount()
    {
        return amount;
    }

    public String getCurrency()
    {
        return currency;
    }
}
