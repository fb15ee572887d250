/*
 * Fetches plans and products from the server, registers plan subscriptions, and answers whether a
 * product has a subscribed or free plan from locally stored available units. Overloads that take
 * an app key digest first read the stored AppAuthResponse from the database to get the developer,
 * store and app ids, then call the id-based versions. The network calls share one pattern: a
 * Context with the current session key and ids is sent through the application model, and a
 * non-zero status becomes a MelnotroException. The subscription checks read the usage model's
 * local data and fall back to a single sync when nothing is stored.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.RegisterPlan;
import com.melnotro.sdk.android.model.db.DBUtil;

import java.util.List;

/**
 * Model class that encapsulates all operations on {@link Plan} objects.
 * 
 */
public class PlansModel {
    private static final String TAG = "Dorvenia-SDK/" + PlansModel.class.getSimpleName();
    private ApplicationModel mAppModel;

    public PlansModel(ApplicationModel aAppModel) {
        mAppModel = aAppModel;
    }

    /**
     * Asks the server for plans matching the given developer, store, app and product under the
     * current session key. A non-zero status becomes a MelnotroException with the server's code and
     * message.
     */
    public List<Plan> getPlanList(String developerId, String storeId, String appId, String productId) throws MelnotroException {
        try {
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            context.setAppId(appId);
            context.setDeveloperId(developerId);
            context.setProductId(productId);
            context.setStoreId(storeId);
            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);

            // Both the plan list and the product list go to the apps-sync endpoint; they differ
            // only in the ids placed in the context.
            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC), networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            // A successful reply without a body raises NullPointerException here, which the
            // generic handler logs and wraps in MelnotroException.
            return nwRespnse.getResponse().getPlanList();
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            // Unexpected failures are logged here before wrapping, while a MelnotroException from
            // a bad status passes through without logging.
            Log.wtf(TAG, e);
            throw new MelnotroException(e);
        }
    }

    /**
     * Looks up the developer, store and app ids stored for this app key digest and delegates to
     * the four-id overload. That overload takes the developer id first, unlike registerPlans,
     * which takes the app id first.
     */
    public List<Plan> getPlanList(String appKeyDigest, String productId) throws MelnotroException {
        AppAuthResponse appAuthRes = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
        return getPlanList(appAuthRes.getDeveloperId(), appAuthRes.getStoreId(), appAuthRes.getAppId(), productId);
    }

    public List<Product> getProductList(String developerId, String appId) throws MelnotroException {
        try {
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            context.setAppId(appId);
            context.setDeveloperId(developerId);
            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC), networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            // If a successful reply has no body, this log line throws NullPointerException, which
            // the generic handler logs and wraps in MelnotroException.
            Log.d(TAG, "List of products received: " + nwRespnse.getResponse().getProductList());
            return nwRespnse.getResponse().getProductList();
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            Log.wtf(TAG, e);
            throw new MelnotroException(e);
        }
    }

    public void registerPlans(String appKeyDigest, List<String> subscribePlans, List<String> unsubscribePlans, Plan plan)
            throws MelnotroException {
        AppAuthResponse appAuthRes = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
        // The arguments are passed in the order appId, developerId, storeId to match the id-based
        // overload, not the order getPlanList uses.
        registerPlans(appAuthRes.getAppId(), appAuthRes.getDeveloperId(), appAuthRes.getStoreId(), subscribePlans, unsubscribePlans,
                plan);
    }

    public void registerPlans(String appId, String developerId, String storeId, List<String> subscribePlans, List<String> unsubscribePlans,
            Plan plan) throws MelnotroException {
        try {
            // Flush any unprocessed consume events to the server in the
            // background.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mAppModel.getUsageModel().pushAllConsumeEvents(false);
                    } catch (Exception e) {
                        Log.wtf(TAG, e);
                    }
                }
            }).start();

            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            context.setAppId(appId);
            context.setDeveloperId(developerId);
            context.setStoreId(storeId);

            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);

            // Both lists go to the server as given; null lists are not replaced with empty ones
            // here.
            RegisterPlan registerPlan = new RegisterPlan();
            registerPlan.setSubscribePlans(subscribePlans);
            registerPlan.setUnsubscribePlans(unsubscribePlans);
            networkObject.setRegisterPlan(registerPlan);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_PLAN), networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            // won't log here
            throw new MelnotroException(e);
        }
    }

    /**
     * Returns true when an available unit exists for the product, either stored locally or
     * obtained after one sync; the kind of plan is not checked.
     */
    public boolean isPlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {
        AvailableUnit au = getLocalOrServerAvailableUnit(appKeyDigest, productId);
        if (au != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFreePlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {
        AvailableUnit au = getLocalOrServerAvailableUnit(appKeyDigest, productId);
        return isFreePlanSubscribed(au);
    }

    /**
     * Treats a unit as free when its credit units reach Integer.MAX_VALUE. For example, 2147483647
     * gives true, 500 gives false, and a null unit gives false.
     */
    public boolean isFreePlanSubscribed(AvailableUnit au) {
        if (au != null && au.getCreditUnits() >= 2147483647L) {
            return true;
        } else {
            return false;
        }
    }

    private AvailableUnit getLocalOrServerAvailableUnit(String appKeyDigest, String productId) throws MelnotroException {
        // The session check runs before any database or network lookup.
        mAppModel.checkValidSession();
        AppAuthResponse appAuth = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
        AvailableUnit au = mAppModel.getUsageModel().getLocalAvailableUnit(appAuth.getDeveloperId(), appAuth.getStoreId(), appAuth.getAppId(),
                productId);
        // Only one sync is attempted. If the unit is still absent afterwards, null is returned and
        // both callers report no subscription.
        if (au == null) {
            Log.i(TAG, "Local AU not present, trying syncing");
            mAppModel.getUsageModel().syncAvailableUnits();
            au = mAppModel.getUsageModel().getLocalAvailableUnit(appAuth.getDeveloperId(), appAuth.getStoreId(), appAuth.getAppId(),
                    productId);
        }
        Log.i(TAG, "Available unit: " + au);
        return au;
    }
}
