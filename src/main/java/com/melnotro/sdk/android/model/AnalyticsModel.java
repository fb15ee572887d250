/*
 * Fetches analytics data from the server and reshapes it for callers. Each public call builds a
 * Context carrying the current session key from the shared ApplicationModel, sends it through
 * processHttpRequest to an analytics URL, and turns a nonzero status into a MelnotroException.
 * getUsageAppTransactions reuses getUsageTransactions and regroups the flat transaction list into
 * one entry per app.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageAppTransactions;
import com.melnotro.sdk.android.model.data.UsageSummary;
import com.melnotro.sdk.android.model.data.UsageTransaction;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsModel 
{
	private static final String TAG = "Acmekit-SDK/" + AnalyticsModel.class.getSimpleName();
	/**
	 * Both network calls here go through this shared model, which supplies the session key and the
	 * HTTP path.
	 */
	private ApplicationModel mAppModel;
	
	public AnalyticsModel(ApplicationModel aAppModel) 
	{
		mAppModel = aAppModel;
	}
	
	public List<UsageSummary> getUsageSummary() throws MelnotroException
	{
		try
		{
		    Context context = new Context();
		    context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

		    NetworkRequestObject networkObject = new NetworkRequestObject();
		    networkObject.setContext(context);			    
		    
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_ANALYTICS), networkObject);
			// A nonzero status becomes a MelnotroException that carries the server's own error code
			// and message.
			if (nwRespnse.getStatus() != 0)
			{
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			
			return nwRespnse.getResponse().getAnalyticsSummary();
		}
		catch (MelnotroException be)
		{
			throw be;
		}
		catch (Exception e) 
		{
			// Any failure other than a MelnotroException, such as a parse error or a null response
			// body, is wrapped into one.
			throw new MelnotroException(e);
		} 
	}

	/**
	 * Unlike the summary call, the context also names the developer, app and product, and the
	 * transaction query is attached to the request body.
	 */
	public List<UsageTransaction> getUsageTransactions(TransactionQuery query, String developerId, String appId, String productId) throws MelnotroException
	{
		try
		{
		    Context context = new Context();
		    context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
		    context.setDeveloperId(developerId);
		    context.setAppId(appId);
		    context.setProductId(productId);
		    
		    NetworkRequestObject networkObject = new NetworkRequestObject();
		    networkObject.setContext(context);
		    networkObject.setTransactionQuery(query);
		    
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_ANALYTICS_TRANSACTIONS), networkObject);
			if (nwRespnse.getStatus() != 0)
			{
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			
			return nwRespnse.getResponse().getAnalyticTransactions();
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
	 * Returns null rather than an empty list when the server has no transactions. Groups appear in
	 * first-seen order: app ids "a", "B", "A" give two groups, "a" holding the first and third
	 * transactions and "B" holding the second.
	 */
	public List<UsageAppTransactions> getUsageAppTransactions(TransactionQuery query, String developerId, String appId, String productId) throws MelnotroException
	{
		List<UsageTransaction> listUsageTrans = null;
		List<UsageAppTransactions> listUsageAppTrans = null;
		
		listUsageTrans = getUsageTransactions(query, developerId, appId, productId);
		if(null == listUsageTrans || 0 == listUsageTrans.size())
		{
			return null;
		}
		
		listUsageAppTrans = new ArrayList<UsageAppTransactions>();
		
		for(UsageTransaction usageTransaction : listUsageTrans)
		{
			addUsageAppTrans(usageTransaction, listUsageAppTrans);
		}
		
		return listUsageAppTrans;
	}
	
	private void addUsageAppTrans(UsageTransaction usageTransaction, List<UsageAppTransactions> listUsageAppTrans)
	{
		UsageAppTransactions targetAppTrans = null;
		
		// The match ignores case, so a transaction for "A" joins an existing "a" group instead of
		// starting a new one.
		for(UsageAppTransactions usageAppTrans : listUsageAppTrans)
		{
			if(usageTransaction.getAppId().equalsIgnoreCase(usageAppTrans.getApp().getAppId()))
			{
				targetAppTrans = usageAppTrans;
				break;
			}
		}
		
		if (null == targetAppTrans)
		{
			// A new group's App carries only the app id, spelled as the transaction that created
			// the group spells it.
			targetAppTrans =  new UsageAppTransactions();
			
			App app = new App();
			app.setAppId(usageTransaction.getAppId());
			targetAppTrans.setApp(app);
			listUsageAppTrans.add(targetAppTrans);
		}
		
		targetAppTrans.addProductUsageTransactions(usageTransaction);
	}
}
