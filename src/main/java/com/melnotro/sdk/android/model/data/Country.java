package com.melnotro.sdk.android.model.data;

/**
 * One line of assets/countries.csv.
 */
public class Country
{
    private String codeAlpha2;
    private String codeAlpha3;
    private String name;
    private String latitude;
    private String longitude;
    private String currency;
    private String timezone;
    private String currencyLabel;

    public String getCodeAlpha2()
    {
        return codeAlpha2;
    }

    public void setCodeAlpha2(String codeAlpha2)
    {
        this.codeAlpha2 = codeAlpha2;
    }

    public String getCodeAlpha3()
    {
        return codeAlpha3;
    }

    public void setCodeAlpha3(String codeAlpha3)
    {
        this.codeAlpha3 = codeAlpha3;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public String getCurrency()
    {
        return currency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    public String getCurrencyLabel()
    {
        return currencyLabel;
    }

    public void setCurrencyLabel(String currencyLabel)
    {
        this.currencyLabel = currencyLabel;
    }
}
