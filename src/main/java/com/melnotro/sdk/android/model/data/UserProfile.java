package com.melnotro.sdk.android.model.data;

/**
 * The user's name, picture, locale, country and currency.
 */
public class UserProfile
{
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String userLocale;
    private String userCountry;
    private String userCurrency;
    private String userCurrencyLabel;

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setUserLocale(String userLocale)
    {
        this.userLocale = userLocale;
    }

    public String getUserCountry()
    {
        return userCountry;
    }

    public void setUserCountry(String userCountry)
    {
        this.userCountry = userCountry;
    }

    public void setUserCurrency(String userCurrency)
    {
        this.userCurrency = userCurrency;
    }

    public void setUserCurrencyLabel(String userCurrencyLabel)
    {
        this.userCurrencyLabel = userCurrencyLabel;
    }
}
