/*
 * Stores a unit balance for one combination of developer, app, store and product as an ORMLite
 * table row. The counts (paid, credit, plan remaining, maximum allowed) are set through setters.
 * computeAvailUnits then folds paid and credit into availUnits, and deductUnits lowers that total
 * as units are used. Integer.MAX_VALUE serves as the uncapped marker both when computing and when
 * deducting, so computeAvailUnits must run before deductUnits for the deduction to start from a
 * current total.
 */
package com.melnotro.sdk.android.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AvailableUnit
{
    /**
     * ORMLite's generatedId has the database assign this on insert, so it stays null on a new
     * object until the row is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * These four uniqueCombo columns form one composite unique key: two rows may share any of them
     * but not all four, and none of them may be null.
     */
    @DatabaseField(columnName = "developerId", uniqueCombo = true, canBeNull = false)
    private String developerId;
    @DatabaseField(columnName = "appId", uniqueCombo = true, canBeNull = false)
    private String appId;
    @DatabaseField(columnName = "storeId", uniqueCombo = true, canBeNull = false)
    private String storeId;
    @DatabaseField(uniqueCombo = true, canBeNull = false)
    private String productId;
    @DatabaseField
    private long paidUnits;
    @DatabaseField
    private long creditUnits;
    @DatabaseField
    private long maxAllowedUnits;
    @DatabaseField
    private long planRemainingUnits;
    @DatabaseField(canBeNull = true)
    private String expiryTime;
    @DatabaseField(canBeNull = true)
    private String trackerCookie;
    /**
     * Holds a derived value, which is 0 until computeAvailUnits or setAvailUnits runs; it is
     * stored as a column so it survives a reload.
     */
    @DatabaseField
    private long availUnits;

    public String getDeveloperId()
    {
        return developerId;
    }

    public void setDeveloperId(String developerId)
    {
        this.developerId = developerId;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getStoreId()
    {
        return storeId;
    }

    public void setStoreId(String storeId)
    {
        this.storeId = storeId;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public long getPaidUnits()
    {
        return paidUnits;
    }

    public void setPaidUnits(long paidUnits)
    {
        this.paidUnits = paidUnits;
    }

    public long getCreditUnits()
    {
        return creditUnits;
    }

    public void setCreditUnits(long creditUnits)
    {
        this.creditUnits = creditUnits;
    }

    public String getExpiryTime()
    {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime)
    {
        this.expiryTime = expiryTime;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public long getAvailUnits()
    {
        return availUnits;
    }

    public void setAvailUnits(long availUnits)
    {
        this.availUnits = availUnits;
    }

    public long getMaxAllowedUnits()
    {
        return maxAllowedUnits;
    }

    public void setMaxAllowedUnits(long maxAllowedUnits)
    {
        this.maxAllowedUnits = maxAllowedUnits;
    }

    public void computeAvailUnits()
    {
        // Integer.MAX_VALUE in either count means the units are not capped
        if (paidUnits < Integer.MAX_VALUE && creditUnits < Integer.MAX_VALUE)
        {
            // Both parts are below the marker, so the sum is taken in long and cannot overflow;
            // for example 5 paid plus 3 credit gives 8.
            availUnits = paidUnits + creditUnits;
        }
        else
        {
            // If either part is the marker, the total becomes the marker; for example paid
            // Integer.MAX_VALUE with 3 credit gives Integer.MAX_VALUE rather than a sum.
            availUnits = Integer.MAX_VALUE;
        }
    }

    public void deductUnits(int unitsUsed)
    {
        // uncapped units are never deducted
        if (this.availUnits >= Integer.MAX_VALUE)
        {
            return;
        }
        // A capped total is lowered directly; for example 8 available minus 3 used leaves 5.
        this.availUnits -= unitsUsed;
    }

    public long getPlanRemainingUnits()
    {
        return planRemainingUnits;
    }

    public void setPlanRemainingUnits(long planRemainingUnits)
    {
        this.planRemainingUnits = planRemainingUnits;
    }

    public String getTrackerCookie()
    {
        return trackerCookie;
    }

    public void setTrackerCookie(String trackerCookie)
    {
        this.trackerCookie = trackerCookie;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("AvailableUnit [id=");
        builder.append(id);
        builder.append(", developerId=");
        builder.append(developerId);
        builder.append(", appId=");
        builder.append(appId);
        builder.append(", storeId=");
        builder.append(storeId);
        builder.append(", productId=");
        builder.append(productId);
        builder.append(", paidUnits=");
        builder.append(paidUnits);
        builder.append(", creditUnits=");
        builder.append(creditUnits);
        builder.append(", maxAllowedUnits=");
        builder.append(maxAllowedUnits);
        builder.append(", planRemainingUnits=");
        builder.append(planRemainingUnits);
        builder.append(", expiryTime=");
        builder.append(expiryTime);
        builder.append(", trackerCookie=");
        builder.append(trackerCookie);
        builder.append(", availUnits=");
        builder.append(availUnits);
        builder.append("]");
        return builder.toString();
    }

}
