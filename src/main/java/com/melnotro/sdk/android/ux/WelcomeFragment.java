/*
 * First welcome page. It shows the host app's icon and name, then loads the plans for its product
 * on a background thread and reports the outcome to a Handler. The host is one of two welcome
 * activities, whose getters supply the product id, app id and key digest. The handler either shows
 * a status message or reveals the plan area with a headline picked from the active plan: trial,
 * free or paid. The close icon finishes the activity, and the know-more link starts an app
 * install.
 */
package com.melnotro.sdk.android.ux;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.util.Util;
import com.dorvenia.sdk.android.R;
import com.dorvenia.sdk.android.WelcomeActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class WelcomeFragment extends Fragment 
{
	private static final String TAG = "Dorvenia-SDK/"
			+ WelcomeFragment.class.getSimpleName();

	protected static final int MSG_REFRESH_UX = 100;
	protected static final int MSG_SHOW_STATUS_MSG = 101;
	
	private MelnotroController mController;
	
	/**
	 * The field initializer creates the Handler during construction, binding it to the
	 * constructing thread's Looper, so messages are handled on that thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	
	private TextView mTxtTitle,mTxtMainMsg;
	private ViewGroup mGrpPlanContent;
	private ProgressBar mProgressBar;
	private TextView mTxtStatusMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mController = MelnotroFactory.createInstance(getActivity());
		
		View view = inflater.inflate(R.layout.welcome_layout, null);
		
		mTxtMainMsg = (TextView)view.findViewById(R.id.txtMainMsg);
		mTxtTitle = (TextView)view.findViewById(R.id.txtTitle);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		mTxtStatusMsg = (TextView)view.findViewById(R.id.txtStatusMsg);
		mGrpPlanContent = (ViewGroup)view.findViewById(R.id.grpPlanContent);
		
		view.findViewById(R.id.imgCloseIcon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				getActivity().finish();
			}
		});
		
		view.findViewById(R.id.txtKnowMore).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Util.installApp(getActivity(), Constants.PROD_APP_DOWNLOAD_URL);
			}
		});
		
		
		String productId = null, appKeyDigest = null, appId= null;
		// Assigned in both branches, so it is definitely assigned before use.
		boolean disposeAfterSub;
		// Any host that is not WelcomeActivity is cast to WelcomeAppActivity, so the fragment only
		// works inside one of those two activities.
		if(getActivity() instanceof WelcomeActivity)
		{
			productId = ((WelcomeActivity)getActivity()).getProductId();
			appId = ((WelcomeActivity)getActivity()).getAppId();
			appKeyDigest = ((WelcomeActivity)getActivity()).getAppKeyDigest();
			disposeAfterSub= ((WelcomeActivity)getActivity()).getDisposeAfterSubscribe();
		}
		else
		{
			productId = ((WelcomeAppActivity)getActivity()).getProductId();
			appId = ((WelcomeAppActivity)getActivity()).getAppId();
			appKeyDigest = ((WelcomeAppActivity)getActivity()).getAppKeyDigest();
			disposeAfterSub= ((WelcomeAppActivity)getActivity()).getDisposeAfterSubscribe();

		}
		
		ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
		// When no icon is found, the layout's own image is kept.
		Drawable appIcon = UXUtil.getAppIcon(getActivity(), appId);
		if(appIcon != null){
			imgIcon.setImageDrawable(appIcon);
		}
		
		String appName = UXUtil.getAppName(getActivity(), appId);
		mTxtTitle.setText(appName);
		// appId feeds only the icon and name; the plan request uses the product id and key digest.
		requestPlansList(productId, appKeyDigest, disposeAfterSub);
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHandler.logEvent(AnalyticsHandler.SDK_DEV_APP_INITIALISED);
	}

	private void setTitleAndMsg(String msg)
	{
		mTxtMainMsg.setText(msg);
	}
	
	
	/**
	 * The network call runs on a new thread, and its outcome returns as a Message whose obj holds
	 * either the list or a text. A null or empty list becomes the fixed no-plans text, and an
	 * exception becomes its message.
	 */
	public void requestPlansList(final String productId,final String appKeyDigest,final boolean disposeAfterSubscribe) 
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Arguments go in digest, then product order.
					List<Plan> plansList = mController.getPlanList(appKeyDigest, productId);
					
					if(plansList != null && !plansList.isEmpty())
					{
						mHandler.obtainMessage(MSG_REFRESH_UX, plansList).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, "No plans available. Try again later.").sendToTarget();
					}
				} catch (MelnotroException e) {
					mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, e.getMessage()).sendToTarget();
				}
			}
		}).start();
	}
	
	
	/**
	 * Holds the fragment weakly for the headline calls, while the view fields are reached through
	 * the enclosing instance.
	 */
	private class MyHandler extends Handler {

		private final WeakReference<WelcomeFragment> mWelcomeFragment;

		public MyHandler(WelcomeFragment welcomeFragment) {
			mWelcomeFragment = new WeakReference<WelcomeFragment>(
					welcomeFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case MSG_SHOW_STATUS_MSG:
				// Each branch is wrapped so an exception during the view update is logged instead
				// of reaching the Looper.
				try
				{
					mProgressBar.setVisibility(View.INVISIBLE);
					mGrpPlanContent.setVisibility(View.INVISIBLE);
					mTxtStatusMsg.setText((String)msg.obj);
					mTxtStatusMsg.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					Log.wtf(TAG, e);
				}
				break;
			case MSG_REFRESH_UX:
				try
				{
					mProgressBar.setVisibility(View.INVISIBLE);
					mTxtStatusMsg.setVisibility(View.INVISIBLE);
					mGrpPlanContent.setVisibility(View.VISIBLE);
					// obj is a List<Plan> only for this message code, which is why the unchecked
					// cast holds.
					List<Plan> plans = (List<Plan>) msg.obj;
					// A plan that is none of trial, free or paid leaves the main message
					// unchanged.
					Plan activePlan = getActivePlan(plans);
					if(activePlan.isTrial())
					{
						String description = "";
						// A null or empty description falls back to the default trial text.
						if(TextUtils.isEmpty(activePlan.getDescription()))
						{
							description = "Enjoy Free Full Trial for Limited Time";
						}
						else
						{
							description = activePlan.getDescription();
						}
						mWelcomeFragment
						.get()
						.setTitleAndMsg(description);
					}
					else if(activePlan.isFree())
					{
						mWelcomeFragment
						.get()
						.setTitleAndMsg("You are on Lite Version\nRent this app for:-");
					}
					else if(activePlan.isPaid())
					{
						mWelcomeFragment
						.get()
						.setTitleAndMsg("You are RENTing this app");
					}
				} 
				catch(Exception e)
				{
					Log.wtf(TAG, e);
				}
				break;
			}
		}
	}
	
	/**
	 * Scans only enabled plans: the first enabled trial is returned at once, otherwise the last
	 * enabled plan wins. For [free enabled, paid enabled, trial disabled] it returns the paid
	 * plan. It returns null for a null list or when no plan is enabled.
	 */
	private Plan getActivePlan(List<Plan> plans)
	{
		if(plans == null)
			return null;
		
		Plan activePlan = null;
		for(Plan plan:plans)
		{
			if(plan.isEnabledForUser())
			{
				if(plan.isTrial())
				{
					return plan;
				}
				activePlan = plan;
			}
		}
		return activePlan;
	}
}
