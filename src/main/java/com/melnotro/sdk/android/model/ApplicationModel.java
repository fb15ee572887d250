/*
 * Acts as the hub of the SDK model layer: it owns the Android context, the controller, the
 * database helper and one instance of each feature model, all created in init with this object
 * passed in so they can reach back for the session, database and network. processHttpRequest is
 * the common network path: it posts a Gson-serialized request, decodes the JSON reply, signs the
 * user out on an expired or invalid session, and triggers an available-units sync when the server
 * reports newer data. Listener notification, session checks and storing available units are
 * package-private helpers for the feature models.
 */
package com.melnotro.sdk.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.model.net.HTTPConnectRequest;
import com.melnotro.sdk.android.model.worker.Worker;
import com.melnotro.sdk.android.util.Util;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ApplicationModel 
{
	private static final String TAG = "Acmekit-SDK/" + ApplicationModel.class.getSimpleName();
	
	private Context mAppContext;
	private MelnotroController mController = null;
	private DatabaseHelper mDatabaseHelper;	
	private PreAuthModel mPreAuthModel;
	
	private SessionModel mSessionModel;
	private SignupModel mSignupModel;
	private LoginModel mLoginModel;
	
	private AppsModel mAppsModel;
	private PlansModel mPlansModel;
	private KittyModel mKittyModel;
	private UsageModel mUsuageModel;
	private AnalyticsModel mAnalyticsModel;
	private StatsModel mStatsModel;
	
	private Worker mWorker;
	
	public ApplicationModel(Context appContext, MelnotroController tappora) 
	{
		mAppContext = appContext;
		mController = tappora;
		init();
	}
	
	/**
	 * The remote configuration is refreshed first and the database helper opened next, so the
	 * feature models built afterwards find it already set; each model is handed this instance.
	 */
	private boolean init()
	{
		String configUrl = "https://consumer.acmekit.example/auth/preauth/blsettings";
		ConfigHandler.refreshConfig(configUrl, Util.getSharedPref(mAppContext));
		mDatabaseHelper = getDatabaseHelper();
		
		mSessionModel = new SessionModel(this);
		mSignupModel = new SignupModel(this);
		mLoginModel = new LoginModel(this);
		mAppsModel = new AppsModel(this);
		mPlansModel = new PlansModel(this);
		mKittyModel = new KittyModel(this);
		mUsuageModel = new UsageModel(this);
		mAnalyticsModel = new AnalyticsModel(this);
		mStatsModel = new StatsModel(this);
		mWorker = new Worker("WorkerThread", this);
		mPreAuthModel = new PreAuthModel(this);
		
		return true;
	}
	
	MelnotroController getController()
	{
		return mController;
	}
	
	public void close()
	{
	}
	
	public Context getApplicationContext() 
	{
		return mAppContext;
	}
	
	public ContentResolver getContentResolver()
	{
		return mAppContext.getContentResolver();
	}
	
	/**
	 * A fresh client is built for every request, with connection and socket timeouts taken from
	 * Constants.
	 */
	private HttpClient getHttpClient() 
	{
		HttpClient httpClient = new DefaultHttpClient();
	    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Constants.TIMEOUT_CONNECTION);
	    HttpConnectionParams.setSoTimeout(httpClient.getParams(), Constants.TIMEOUT_SOCKET);
	    
	    return httpClient;
	}
	
	/**
	 * Failures split several ways: a non-200 HTTP status becomes SERVER_ERROR, an IOException
	 * becomes NO_DATA_CONNECTION, and an expired or invalid session signs the user out and throws
	 * Session.INVALID, so callers never see that response. Other runtime errors, such as a JSON
	 * parse failure, propagate unwrapped, and a nonzero status with any other error code is
	 * returned for the caller to handle.
	 */
	public NetworkResponseObject processHttpRequest(String url, NetworkRequestObject nwRqObject) throws MelnotroException
	{		
		try 
		{
			HTTPConnectRequest request = new HTTPConnectRequest(url);
			
			Log.e(TAG, "\n*****START*****");
			Log.d(TAG, "Requesting URL: " + url);
			
			Gson gson = new Gson();
			String postStr = gson.toJson(nwRqObject);
			request.setPostData(postStr);
			
			HttpResponse response = getHttpClient().execute(request.getPostRequest());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				throw new MelnotroException(ResultCodes.General.SERVER_ERROR, "Oops, Server returned error. Status Code - "+response.getStatusLine().getStatusCode());
			}
			
			NetworkResponseObject nwResponse = gson.fromJson(Util.getInputStreamFromHTTP(response), NetworkResponseObject.class); 
			
			Log.d(TAG, "Response: " + nwResponse);
			Log.e(TAG, "******END******\n");
			
			if (nwResponse.getStatus() != 0)
			{
	        	int errorCode = nwResponse.getErrorCode();
	        	
	        	// doSessoinLogout always throws, so for these two codes the sync check below is
	        	// never reached.
	        	if (errorCode == ResultCodes.Session.EXPIRED || 
	        			errorCode == ResultCodes.Session.INVALID)
	        	{
	        		//Log out the user
	        		doSessoinLogout();
	        	}
			}
			
			// Responses from the available-units URL never trigger a sync. For any other URL, a newer
			// lastUpdate runs syncAvailableUnits before this method returns, even when the status is
			// nonzero.
			if (!url.equals(URLMapper.getURL(URLMapper.API_AVAILABLE_UNITS)))
			{
				NetworkResponseObject.Response res = nwResponse.getResponse();
				if (res != null)
				{
					if (checkSyncRequired(res.getLastUpdate()))
					{				
						//Force a sync of available units
						mUsuageModel.syncAvailableUnits();
					}
				}
			}
			
			
			return nwResponse;        	
		}
		catch (IOException ioe) 
		{
			throw new MelnotroException(ResultCodes.Network.NO_DATA_CONNECTION, "Oops, Network Error.\nPlease check your data connection.");
		}		
	}
	
	/**
	 * Compares against the timestamp kept in shared preferences, which defaults to 0 when none is
	 * stored; with 1000 stored, a lastUpdate of 1200 needs a sync while 1000 does not. This method
	 * only reads the stored value and never writes it.
	 */
	private boolean checkSyncRequired(long lastUpdate)
	{
		SharedPreferences sp = Util.getSharedPref(mAppContext);
		long oldLastUpdate = sp.getLong(Constants.PREF_KEY_SYNC_LAST_UPDATE_TS, 0);

		if (lastUpdate > oldLastUpdate)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Signs out first and then always throws, so processHttpRequest ends with this exception.
	 */
	private void doSessoinLogout() throws MelnotroException
	{
		mSignupModel.signout();
		throw new MelnotroException(ResultCodes.Session.INVALID, "Session Ivalid or Expired. Signin required.");
	}
	
	/**
	 * Lazily obtains the helper from OpenHelperManager; init fills the field, so later calls
	 * return that same instance.
	 */
	public DatabaseHelper getDatabaseHelper() 
	{
		if (mDatabaseHelper == null)
		{
			mDatabaseHelper = OpenHelperManager.getHelper(mAppContext, DatabaseHelper.class);
		}
		
		return mDatabaseHelper;
	}	

	public void deleteDatabase()
	{
		mDatabaseHelper.clearDB();
	}
	
	public SessionModel getSessionModel()
	{
		return mSessionModel;
	}
	
	public SignupModel getSignupModel()
	{
		return mSignupModel;
	}
	
	public LoginModel getLoginModel()
	{
		return mLoginModel;
	}
	
	public AppsModel getAppsModel()
	{
		return mAppsModel;
	}
	
	public PlansModel getPlansModel()
	{
		return mPlansModel;
	}
	
	public KittyModel getKittyModel()
	{
		return mKittyModel;
	}
	
	public UsageModel getUsageModel()
	{
		return mUsuageModel;
	}
	
	public AnalyticsModel getAnalyticsModel()
	{
		return mAnalyticsModel;
	}
	public PreAuthModel getPreAuthModel()
	{
		return mPreAuthModel;
	}
	public StatsModel getStatsModel()
	{
		return mStatsModel;
	}
	
	public Worker getWorker()
	{
		return mWorker;
	}

	/**
	 * Listeners are called one after another on the caller's thread, in the order the controller
	 * returns them.
	 */
	void notifyAuthFailure(final int statusCode, final String message)
	{
		for (MelnotroController.AuthListener authListener : mController.getAllAuthListeners())
		{
			authListener.onAuthFailure(statusCode, message);
		}
	}
	
	void notifyAuthSuccess(final String firstName, final String lastName, final String sessionKey)
	{
		for (MelnotroController.AuthListener authListener : mController.getAllAuthListeners())
		{
			authListener.onAuthSuccessful(firstName, lastName, sessionKey);
		}
	}
	
	/**
	 * Serves as the guard at the start of calls that need a signed-in user: it throws
	 * Session.INVALID with a fixed message rather than returning a flag.
	 */
	void checkValidSession() throws MelnotroException
    {
	    //Make sure session is valid
	    if(!mSessionModel.isValidSession())
	    {
	        throw new MelnotroException(ResultCodes.Session.INVALID, "Oops, Invalid session. Signin to Acmekit App!");
	    }
     }
	
	
	 /**
	  * The table is emptied before the response is examined, so a null response or one without
	  * units leaves it empty. A failed delete is only logged, and the new units are still written.
	  */
	 void saveAvailableUnits(NetworkResponseObject.Response response)
	    {
		 try 
			{
				int deletedRows = getDatabaseHelper().getAvailableUnitsDao().deleteBuilder().delete();

				Log.i(TAG, "Available units cleared: " + deletedRows); 
			} 
			catch (SQLException e) 
			{
				Log.wtf(TAG, e);
			}
			
			if (response == null || response.getAvailableUnits() == null)
			{
				return;
			}
				
			for(AvailableUnit au : response.getAvailableUnits())
			{
			    try
			    {
			        DBUtil.createOrUpdate(getDatabaseHelper(), au);
			    }
				catch(Exception ex)
				{
				    // A unit that fails to save is skipped without logging, so the rest of the
				    // list is still stored.
				    continue;
				}
			}
	    }
}
