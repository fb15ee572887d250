/*
 * Carries two lists of plan strings, one to subscribe and one to unsubscribe, set into a request
 * through NetworkRequestObject.setRegisterPlan; both are stored as given and may be null.
 */
package com.melnotro.sdk.android.model.data;

import java.util.List;

public class RegisterPlan
{
    private List<String> subscribePlans;
    private List<String> unsubscribePlans;

    public List<String> getSubscribePlans()
    {
        return subscribePlans;
    }

    public void setSubscribePlans(List<String> subscribePlans)
    {
        // Keeps the caller's list itself, so later changes to that list show here.
        this.subscribePlans = subscribePlans;
    }

    public List<String> getUnsubscribePlans()
    {
        return unsubscribePlans;
    }

    public void setUnsubscribePlans(List<String> unsubscribePlans)
    {
        this.unsubscribePlans = unsubscribePlans;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("RegisterPlan [subscribePlans=");
        builder.append(subscribePlans);
        builder.append(", unsubscribePlans=");
        builder.append(unsubscribePlans);
        builder.append("]");
        return builder.toString();
    }

}
