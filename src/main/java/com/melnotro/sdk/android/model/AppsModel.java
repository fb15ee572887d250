/*
 * Serves the app catalogue and per-app authentication. List calls post a session-keyed request
 * through ApplicationModel.processHttpRequest and reorder the result by subscription and by
 * whether each package is installed on the device. appAuth first checks the session, then looks
 * for a cached AppAuthResponse by key digest and reuses it when package, certificate fingerprint
 * and installer still match; otherwise doServerAppAuth asks the server, stores the enriched
 * response under the same row id, and starts a background thread that copies today's usage total
 * from the server into local storage.
 */
package com.melnotro.sdk.android.model;

import android.content.SharedPreferences;

import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthRequest;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.sdk.android.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppsModel 
{
	private static final String TAG = "Acmekit-SDK/" + AppsModel.class.getSimpleName();
	private ApplicationModel mAppModel;
	
	public AppsModel(ApplicationModel aAppModel) 
	{
		mAppModel = aAppModel;
	}
	
	/**
	 * Returns null when the response body or its app list is absent; otherwise the list comes back
	 * reordered by sortAppsList.
	 */
	public List<App> getAppsList() throws MelnotroException
	{		
		try 
		{
		    Context context = new Context();
		    context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

		    NetworkRequestObject networkObject = new NetworkRequestObject();
		    networkObject.setContext(context);
		    
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS), networkObject);
			if (nwRespnse.getStatus() != 0)
			{
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			
			if (nwRespnse.getResponse() == null)
			{
				return null;
			}
			
			return sortAppsList(nwRespnse.getResponse().getAppList());
		} 
		catch (MelnotroException be) 
		{
			throw be;
		} 
		catch (Exception e) 
		{
			throw new MelnotroException(e);
		} 	
	}
	
	/**
	 * A stable four-way partition that keeps server order inside each group. For example A
	 * (subscribed, installed), B (unsubscribed, not installed), C (subscribed, not installed) and
	 * D (unsubscribed, installed) come out as A, D, C, B, so installed apps lead whatever their
	 * subscription. Each app costs one package lookup.
	 */
	private List<App> sortAppsList(final List<App> appList)
	{	
		if (appList == null)
		{
			return null;
		}
		
		final List<App> sortedList = new ArrayList<App>();
		final List<App> installedAndSubList = new ArrayList<App>();
		final List<App> installedAndUnSubList = new ArrayList<App>();
		final List<App> notInstalledAndSubList = new ArrayList<App>();
		final List<App> notInstalledAndUnSubList = new ArrayList<App>();
		
		for (App app : appList)
		{
			if (app.isSubscribed())
			{
				if (Util.isPackageInstalled(mAppModel.getApplicationContext(), app.getAppId()))
				{
					installedAndSubList.add(app);
				}
				else
				{
					notInstalledAndSubList.add(app);
				}					
			}
			else
			{
				if (Util.isPackageInstalled(mAppModel.getApplicationContext(), app.getAppId()))
				{
					installedAndUnSubList.add(app);
				}
				else
				{
					notInstalledAndUnSubList.add(app);
				}
			}

		}
		
		sortedList.addAll(installedAndSubList);
		sortedList.addAll(installedAndUnSubList);
		sortedList.addAll(notInstalledAndSubList);
		sortedList.addAll(notInstalledAndUnSubList);

		return sortedList;
	}
	
	/**
	 * The type picks one of three URLs; the rest follows getAppsList, with sortTopPicks applied to
	 * the list the response holds for that type.
	 */
	public List<App> getTopPickApps(final MelnotroController.TopPickType type) throws MelnotroException
	{
		try 
		{
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);

			String url = null;
			
			if (MelnotroController.TopPickType.NEW == type)
			{
				url = URLMapper.getURL(URLMapper.API_NEW_APPS);
			}
			else if (MelnotroController.TopPickType.TRENDING == type)
			{
				url = URLMapper.getURL(URLMapper.API_TRENDING_APPS);
			}
			else if (MelnotroController.TopPickType.RECOMMENDED == type)
			{
				url = URLMapper.getURL(URLMapper.API_RECOMMENDED_APPS);
			}
			
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(url, networkObject);
				
			if (nwRespnse.getStatus() != 0)
			{
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}

			if (nwRespnse.getResponse() == null)
			{
				return null;
			}
			
			return sortTopPicks(nwRespnse.getResponse().getTopPickApps(type));
			
		} 
		catch (MelnotroException be) 
		{
			throw be;
		} 		
		catch (Exception e) 
		{
			// Every failure other than a MelnotroException is reported here as network error 201,
			// whatever its cause.
			throw new MelnotroException(ResultCodes.Network.NO_DATA_CONNECTION, "Oops, Network Error.\nPlease check your data connection.");
		}		
	}
	
	/**
	 * The reverse of the app list ordering: apps not yet installed come first and installed ones
	 * last, each part keeping server order, so for X installed and Y not the result is Y, X.
	 */
	private List<App> sortTopPicks(final List<App> topPickApps)
	{
		if (topPickApps == null)
		{
			return null;
		}
		
		final List<App> sortedList = new ArrayList<App>();
		final List<App> installedList = new ArrayList<App>();
		final List<App> notInstalledList = new ArrayList<App>();
		
		for (App app : topPickApps)
		{
			if (Util.isPackageInstalled(mAppModel.getApplicationContext(), app.getAppId()))
			{
				installedList.add(app);
			}
			else
			{
				notInstalledList.add(app);
			}				
		}
		
		sortedList.addAll(notInstalledList);
		sortedList.addAll(installedList);
		
		return sortedList;		
	}
	
	/**
	 * Best effort only: a nonzero status is ignored and any exception is logged and swallowed, so
	 * the caller gets no sign of success or failure.
	 */
	public void initApp(String developerId, String appId, String appStoreId, AppContext appContext)
	{
		try 
		{
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setAppId(appId);
			context.setDeveloperId(developerId);
			
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_INIT_APP), networkObject);
			if (nwRespnse.getStatus() == 0)
			{
				Log.d(TAG, "SUCCESS - App Init");
			}
		} 
		catch (Exception e) 
		{
			Log.wtf(TAG, e);
		}		
	}
	
	/**
	 * The session check comes before the cache, so an invalid session throws without reading the
	 * database or calling the server.
	 */
	public AppAuthResponse appAuth(String appKeyDigest, String payload, String packageName, AppContext appContext) throws MelnotroException
	{
	    mAppModel.checkValidSession();
	    
	    /*
	     * Quick - App Won't go for server auth check if there's valid local record
	     * for same app to serve subsequent requests without network overhead
	     */
	    int dbRowId = 0;
		// dbRowId stays 0 when no cached record exists and takes the stale record's id otherwise,
		// so doServerAppAuth saves the fresh result with that id. Only the first record returned
		// for the digest is consulted.
		try
		{
		    //Check for valid local app auth
		    List<AppAuthResponse> listResponses = mAppModel.getDatabaseHelper().getAppAuthResponseDao().queryForEq(DatabaseHelper.COLOUMN_APP_KEY_DIGEST, appKeyDigest);
		    if(listResponses != null && !listResponses.isEmpty())
		    {
		        //Check if app has moved on store by comparing the store names
		        String targetInstallerName = listResponses.get(0).getInstallerPackageName();
		        String currentInstallerName = Util.getInstallerPackageName(mAppModel.getApplicationContext(), packageName);
		        // The installer name and certificate fingerprint are read live for the package, to
		        // compare against what was stored at the last server auth.
		        String currentCertFingerPrint = SecurityUtil.getCertificateFingerprint(mAppModel.getApplicationContext(), packageName);
		        
		        Log.d(TAG, "targetInstallerName="+targetInstallerName+" currentInstallerName="+currentInstallerName);
		        
		        // The cached record is reused only for the package and signing certificate that it
		        // was authenticated for, and only if the installer package is unchanged, meaning
		        // both names are null or the strings are equal.
		        if(packageName.equals(listResponses.get(0).getPackageName()) && currentCertFingerPrint.equals(listResponses.get(0).getDevCertFingerPrint())
		                && (targetInstallerName == currentInstallerName || ((targetInstallerName != null)?targetInstallerName.equals(currentInstallerName):currentInstallerName.equals(targetInstallerName))))
		        {
		            Log.d(TAG, "Already app auth validated.");
		            return listResponses.get(0);
		        }
		        
		        //Stale info, save again
		        dbRowId = listResponses.get(0).getId();
		    }
		}
		catch(Exception ex)
		{
            // Any failure while reading or comparing the cached record is only logged, and control
            // falls through to a fresh server check.
            Log.wtf(TAG, ex);
		}
		
		Log.i(TAG, "App Auth info is stale or not found!! Going for server app auth");
		return doServerAppAuth(appKeyDigest, payload, packageName, appContext, dbRowId);
	}
	
	/**
	 * Builds the request from live device data: the challenge payload is the certificate
	 * fingerprint of the hosting app's own package, while the developer fingerprint and installer
	 * name belong to the package being authenticated. A nonzero status throws the server's code,
	 * and a response without an appAuth part throws SERVER_EMPTY_RESPONSE.
	 */
	private AppAuthResponse doServerAppAuth(final String appKeyDigest, final String payload, final String packageName, final AppContext appContext, final int dbRowId) throws MelnotroException
	{
	    try
        {
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            AppAuthRequest appAuthReq = new AppAuthRequest();
            
            appAuthReq.setAppKeyDigest(appKeyDigest);
            appAuthReq.setChallengePayload(SecurityUtil.getCertificateFingerprint(mAppModel.getApplicationContext(), mAppModel.getApplicationContext().getPackageName())); //Fingerprint of own package
            appAuthReq.setPackageName(packageName);
            appAuthReq.setDevCertFingerPrint(SecurityUtil.getCertificateFingerprint(mAppModel.getApplicationContext(), packageName));
            appAuthReq.setInstallerName(Util.getInstallerPackageName(mAppModel.getApplicationContext(), packageName));
            
            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);
            networkObject.setAppAuth(appAuthReq);
            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APP_AUTH), networkObject);

            if (nwRespnse.getStatus() != 0)
            {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }

            Log.d(TAG, "SUCCESS - App Auth");
            
            AppAuthResponse appAuthResp = nwRespnse.getResponse().getAppAuth();

            if (appAuthResp == null)
            {
                throw new MelnotroException(ResultCodes.General.SERVER_EMPTY_RESPONSE, "Oops, no auth response recived from server");
            }
            
            // The test-account flag is only set here, never cleared, and the commit is skipped
            // when the flag is already true.
            if (appAuthResp.isEnableForTest())
            {
                //Mark as test account
                SharedPreferences sp =  Util.getSharedPref(mAppModel.getApplicationContext());
                if (!sp.getBoolean(Constants.PREF_KEY_IS_TEST_ACCOUNT, false))
                {
                    sp.edit().putBoolean(Constants.PREF_KEY_IS_TEST_ACCOUNT, true).commit();
                }
            }
            
            // The server does not fill these fields. They are stored so a later appAuth can find
            // the record by digest and compare the package, its certificate and the installer name.
            appAuthResp.setInstallerPackageName(appAuthReq.getInstallerName());
            appAuthResp.setAppKeyDigest(appKeyDigest);
            appAuthResp.setPayload(payload);
            appAuthResp.setPackageName(packageName);
            appAuthResp.setDevCertFingerPrint(appAuthReq.getDevCertFingerPrint());
            // With dbRowId 0 the record is saved as new; a nonzero id is that of the stale row
            // found in appAuth, so the save is keyed to that row.
            appAuthResp.setId(dbRowId);
          
            DBUtil.createOrUpdate(mAppModel.getDatabaseHelper() ,appAuthResp);
            
            /*
             * Sync usage time
             */
            syncUsageTimeFromServer(appAuthResp);
            
            return appAuthResp;    
        }
        catch (MelnotroException be)
        {
            throw be;
        }
        catch (Exception e)
        {
            throw new MelnotroException(e);
        }
	}
	
	/**
     * Executed after successful app auth and syncs the usage time from the 
     * server in a background thread
     */
    private void syncUsageTimeFromServer(final AppAuthResponse appAuthResp)
    {
        Thread thr = new Thread(new Runnable() 
        {
             @Override
             public void run() 
             {
                 String developerId  = appAuthResp.getDeveloperId();
                 String appId = appAuthResp.getAppId();
                 // The product id is the app id plus a fixed suffix, and the local key built below
                 // joins the app id with it, so for app id "com.a" the key is "com.a" followed by
                 // "com.a" and the suffix.
                 String productId = appId + Constants.PRODUCT_APPTIME_SUFFIX;
                 List<UsageTransaction> usageList = null;
                 
                 Calendar cal = Calendar.getInstance();
                 Date endTime = cal.getTime();
                 
                 // Zeroing hours, minutes and seconds gives today's local midnight, so a run at
                 // 14:35 queries the span from 00:00 to 14:35.
                 cal.set(Calendar.HOUR_OF_DAY, 0);
                 cal.set(Calendar.MINUTE, 0);
                 cal.set(Calendar.SECOND, 0);
                 
                 Date startTime = cal.getTime();
                 
                 TransactionQuery tQuery = new TransactionQuery();
                 tQuery.setStart(startTime);
                 tQuery.setEnd(endTime);
                 
                 try
                 {
                     // A failed query is logged and ends the thread, leaving local usage
                     // untouched.
                     usageList = mAppModel.getController().getUsageTransactions(tQuery, developerId, appId, productId);
                 }
                 catch (MelnotroException e) 
                 {
                     Log.wtf(TAG, e);
                     return;
                 }
                 
                 if(null == usageList || usageList.isEmpty()) return;
                 
                 // Only the first transaction in the list is read, even if the query returns
                 // several.
                 UsageTransaction usage = usageList.get(0);
                 
                 if(null == usage) return;
                 
                 //Set the usage time: the server's total replaces today's local one
                 Util.getSharedPref(mAppModel.getApplicationContext()).edit().remove(appId + productId).commit();
                 mAppModel.getUsageModel().updateLocalDailyUsage(appId + productId, usage.getConsumedUnits());
             }
        }); 
        
        thr.start();
    }
}
