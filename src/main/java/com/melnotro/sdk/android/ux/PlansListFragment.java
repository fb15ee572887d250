/*
 * Shows a list of plans for one app. It inflates the fragment layout and reads the store,
 * developer, app, product and key-digest ids from the hosting activity's intent extras. It titles
 * the activity with the app-name extra and hands the ids to the list view, which loads the plans.
 * A back press only marks the activity result as cancelled.
 */
package com.melnotro.sdk.android.ux;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.dorvenia.sdk.android.R;

public class PlansListFragment extends Fragment 
{
	private static final String TAG = "Dorvenia-SDK/"
			+ PlansListFragment.class.getSimpleName();
	protected static final int MSG_REFRESH_PLANS = 100;
	protected static final int MSG_SHOW_STATUS_MSG = 101;
	
	private MelnotroController mController;
	private PlanListView mPlanListView;
	private String mDeveloperId, mAppId, mProductId, mAppKeyDigest, mStoreId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Inflated with a null parent, so the layout root's params are not resolved against the
		// container; the fragment manager attaches the returned view itself.
		View contentView = inflater.inflate(R.layout.plan_list_fragment, null);	
	    mController = MelnotroFactory.createInstance(getActivity().getApplicationContext());
		mPlanListView = (PlanListView)contentView.findViewById(R.id.planListView);
		// The extras come from the hosting activity's intent, not from fragment arguments, so the
		// launching intent must carry every key read below.
		Bundle bundle = getActivity().getIntent().getExtras();
		getActivity().setTitle("Plans for " + bundle.get(Constants.INTENT_KEY_APP_NAME));
		
		mDeveloperId = (String) bundle.get(Constants.INTENT_KEY_DEVELOPER);
        mAppId = (String) bundle.get(Constants.INTENT_KEY_APP);
        mStoreId = (String) bundle.get(Constants.INTENT_KEY_STORE);
        mProductId = (String) bundle.get(Constants.INTENT_KEY_PRODUCT);
		mAppKeyDigest = (String) bundle.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
        
		// Loading is delegated to the list view, which receives the ids in store, developer, app,
		// product, digest order; this differs from the order of the field declaration.
		mPlanListView.requestPlansList(mStoreId, mDeveloperId, mAppId, mProductId, mAppKeyDigest,false);
		return contentView;
	}

	/**
	 * Only sets the result code; the activity is not finished here.
	 */
	public void onBackPressed() 
	{
		getActivity().setResult(Activity.RESULT_CANCELED);
	}
}
