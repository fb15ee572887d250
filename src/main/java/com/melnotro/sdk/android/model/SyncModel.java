/*
 * Fetches an app's plan list or product list from the apps-sync endpoint, using the current
 * session key and the app's ids. Both methods build and send the identical request and differ only
 * in which list they read from the response. Any failure is logged and yields an empty list, so
 * callers never receive an exception from these methods.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync Model System
 *
 */
public class SyncModel {
    private static final String TAG = "Dorvenia-SDK/" + SyncModel.class.getSimpleName();

    private ApplicationModel mAppModel;

    public SyncModel(ApplicationModel applicationModel) {
        mAppModel = applicationModel;
    }

    /**
     * Get the plan list based on the App
     * 
     * @param app - App
     * @return List of Plan
     */
    public List<Plan> getPlanList(App app) {
        try {
            // This Context is the SDK's data class, not Android's Context; it carries the session
            // key and the ids to the server.
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            context.setAppId(app.getAppId());
            context.setDeveloperId(app.getDeveloperId());

            NetworkRequestObject requestObject = new NetworkRequestObject();
            requestObject.setContext(context);

            // get the Sync URL from mapper
            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC), requestObject);

            // Status 0 is success; any other status falls through to the empty list.
            if (nwRespnse.getStatus() == 0) {
                return nwRespnse.getResponse().getPlanList();
            }
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
        // A new empty list is returned on each failure, for a non-zero status and for any
        // exception alike.
        return new ArrayList<Plan>();
    }
    
    /**
     * Get the product list based on the App
     * 
     * @param app - App
     * @return List of Product
     */
    public List<Product> getProductList(App app) {
        try {
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            context.setAppId(app.getAppId());
            context.setDeveloperId(app.getDeveloperId());

            NetworkRequestObject requestObject = new NetworkRequestObject();
            requestObject.setContext(context);

            // Same endpoint and request as getPlanList, so a caller that needs both lists makes
            // two separate requests.
            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC), requestObject);

            if (nwRespnse.getStatus() == 0) {
            	return nwRespnse.getResponse().getProductList();
            }
        } catch (Exception e) {
            Log.wtf(TAG, e);
        }
        return new ArrayList<Product>();
    }
}
