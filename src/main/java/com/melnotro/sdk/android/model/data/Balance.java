package com.melnotro.sdk.android.model.data;

/**
 * The kitty's balance in one currency.
 */
public class Balance
{
    private String currency;
    private float amount;

    public String getCurrency()
    {
        return currency;
    }

    public float getAmount()
    {
        return amount;
    }
}
