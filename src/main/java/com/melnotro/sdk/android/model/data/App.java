package com.melnotro.sdk.android.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app of the catalogue, as the server lists it. Also a table row.
 */
@DatabaseTable
public class App
{
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String appId;
    @DatabaseField
    private String developerId;
    @DatabaseField
    private boolean subscribed;

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getDeveloperId()
    {
        return developerId;
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }
}
