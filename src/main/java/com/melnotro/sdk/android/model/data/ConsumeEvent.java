/*
 * Records one consumption of units for a developer, app, store and product as an ORMLite table row
 * with a database-assigned id. The event time is kept as a string. It is either formatted from a
 * Date through Util.getUTCFormattedDate or stored verbatim by the String overload of setEventTime.
 * NetworkRequestObject collects these events into the events list of its request.
 */
package com.melnotro.sdk.android.model.data;

import com.melnotro.sdk.android.util.Util;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class ConsumeEvent
{

    /**
     * The database fills this in on insert, and with no getter or setter it is only visible
     * through toString.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String developerId;

    /**
     * Stored as text, not as a date column; the two setEventTime overloads decide its form.
     */
    @DatabaseField
    private String eventTime;

    @DatabaseField
    private String transactionId;

    @DatabaseField
    private String storeId;

    @DatabaseField
    private String appId;

    @DatabaseField
    private String productId;

    @DatabaseField
    private int consumedUnits;
    @DatabaseField(canBeNull = true)
    private String trackerCookie;

    /**
     * Matches the field name below, which ORMLite uses as the column name when none is given, so
     * queries can filter on the free-plan flag through this constant.
     */
    public static final String COLOUMN_IS_FREE_PLAN_EVENT = "isFreePlanEvent";

    @DatabaseField
    private boolean isFreePlanEvent;

    public String getDeveloperId()
    {
        return developerId;
    }

    public void setDeveloperId(String developerId)
    {
        this.developerId = developerId;
    }

    public String getEventTime()
    {
        return eventTime;
    }

    /**
     * Converts the Date through Util.getUTCFormattedDate, so every Date-based event time comes
     * from that one formatter.
     */
    public void setEventTime(Date eventTimeDate)
    {
        this.eventTime = Util.getUTCFormattedDate(eventTimeDate);
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public String getStoreId()
    {
        return storeId;
    }

    public void setStoreId(String storeId)
    {
        this.storeId = storeId;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public int getConsumedUnits()
    {
        return consumedUnits;
    }

    public void setConsumedUnits(int consumedUnits)
    {
        this.consumedUnits = consumedUnits;
    }

    public String getTrackerCookie()
    {
        return trackerCookie;
    }

    public void setTrackerCookie(String trackerCookie)
    {
        this.trackerCookie = trackerCookie;
    }

    /**
     * Stores the given text as is, with no formatting or check, for when the time is already a
     * string.
     */
    public void setEventTime(String eventTime)
    {
        this.eventTime = eventTime;
    }

    public boolean isFreePlanEvent()
    {
        return isFreePlanEvent;
    }

    public void setFreePlanEvent(boolean isFreePlanEvent)
    {
        this.isFreePlanEvent = isFreePlanEvent;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ConsumeEvent [id=");
        builder.append(id);
        builder.append(", developerId=");
        builder.append(developerId);
        builder.append(", eventTime=");
        builder.append(eventTime);
        builder.append(", transactionId=");
        builder.append(transactionId);
        builder.append(", storeId=");
        builder.append(storeId);
        builder.append(", appId=");
        builder.append(appId);
        builder.append(", productId=");
        builder.append(productId);
        builder.append(", consumedUnits=");
        builder.append(consumedUnits);
        builder.append(", trackerCookie=");
        builder.append(trackerCookie);
        builder.append(", isFreePlanEvent=");
        builder.append(isFreePlanEvent);
        builder.append("]");
        return builder.toString();
    }

}
