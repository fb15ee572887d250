package com.melnotro.sdk.android.model.data;

import java.util.List;

/**
 * A product of an app, with links to the plans that cover it.
 */
public class Product
{
    private String id;
    private List<ProductPlanLink> plans;
    private boolean enabled;

    public String getId()
    {
        return id;
    }

    public List<ProductPlanLink> getPlans()
    {
        return plans;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
