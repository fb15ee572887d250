package com.melnotro.sdk.android.model.data;

/**
 * A link by id between a product and a plan.
 */
public class ProductPlanLink
{
    private String id;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
