package com.melnotro.sdk.android.model.data;

/**
 * A kitty top-up: the sku bought through a payin.
 */
public class Transaction
{
    private String payinId;
    private String skuId;

    public void setPayinId(String payinId)
    {
        this.payinId = payinId;
    }

    public void setSkuId(String skuId)
    {
        this.skuId = skuId;
    }
}
