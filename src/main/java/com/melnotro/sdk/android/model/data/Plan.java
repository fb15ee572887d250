/*
 * Describes one plan: display fields, a type string, whether it is enabled for the user, and a set
 * of links to products. The type checks compare planType against the three constants ignoring
 * case. Product links are added one by one through addProductLink, which the linking pass in
 * NetworkResponseObject calls for each product that references this plan.
 */
package com.melnotro.sdk.android.model.data;

import java.util.HashSet;

public class Plan
{
    private String name;
    private String id;
    private String description;
    private String iconURL;
    private String planType;
    private String statusMessage;
    /**
     * NetworkResponseObject reads this to decide which products are enabled.
     */
    private boolean enabledForUser;

    /**
     * Null until the first addProductLink call, so getProducts returns null for a plan that no
     * product links to.
     */
    private HashSet<ProductPlanLink> products;

    public static final String PLAN_TYPE_TRIAL = "trial";
    public static final String PLAN_TYPE_PAID = "paid";
    public static final String PLAN_TYPE_FREE = "free";

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isEnabledForUser()
    {
        return enabledForUser;
    }

    public void setEnabledForUser(boolean enabledForUser)
    {
        this.enabledForUser = enabledForUser;
    }

    public HashSet<ProductPlanLink> getProducts()
    {
        return products;
    }

    public void addProductLink(ProductPlanLink plink)
    {
        if (products == null)
            products = new HashSet<ProductPlanLink>();
        // A HashSet drops a link equal to one already present, judged by ProductPlanLink's own
        // equals and hashCode.
        products.add(plink);
    }

    public String getIconURL()
    {
        return iconURL;
    }

    public void setIconURL(String iconURL)
    {
        this.iconURL = iconURL;
    }

    public String getPlanType()
    {
        return planType;
    }

    public void setPlanType(String planType)
    {
        this.planType = planType;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    /**
     * The check ignores case, so Trial or TRIAL also count; a null planType makes this check and
     * the other two false.
     */
    public boolean isTrial()
    {
        return PLAN_TYPE_TRIAL.equalsIgnoreCase(planType);
    }

    public boolean isFree()
    {
        return PLAN_TYPE_FREE.equalsIgnoreCase(planType);
    }

    public boolean isPaid()
    {
        return PLAN_TYPE_PAID.equalsIgnoreCase(planType);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Plan [name=");
        builder.append(name);
        builder.append(", id=");
        builder.append(id);
        builder.append(", description=");
        builder.append(description);
        builder.append(", iconURL=");
        builder.append(iconURL);
        builder.append(", planType=");
        builder.append(planType);
        builder.append(", statusMessage=");
        builder.append(statusMessage);
        builder.append(", enabledForUser=");
        builder.append(enabledForUser);
        builder.append(", products=");
        builder.append(products);
        builder.append("]");
        return builder.toString();
    }

}
