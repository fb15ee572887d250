/*
 * Hosts a ViewPager that shows either plan pages or welcome pages, chosen by a
 * dispose-after-subscribe flag from the intent. onCreate copies the product, app and key-digest
 * extras into fields, which child fragments read back through the getters. onStart resizes the
 * window to the big dialog size and opens an analytics session that onStop ends. A back press also
 * logs a cancellation event.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.dorvenia.sdk.android.R;

public class WelcomeAppActivity extends FragmentActivity {
	
	private static final String TAG = "Dorvenia-SDK/"
			+ WelcomeAppActivity.class.getSimpleName();
	private String mProductId,mAppId,mAppKeyDigest;
	private Boolean mDisposeAfterSubscribe;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// With no extras, no layout is set, no pager is built and every field stays null.
		if (bundle == null) {
			Log.e(TAG, "Oops, missing arguments");
			return;
		}
		
		mProductId = (String) bundle.get(Constants.INTENT_KEY_PRODUCT);
		mAppKeyDigest = (String) bundle.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
		mAppId = (String) bundle.get(Constants.INTENT_KEY_APP);
		// A missing extra reads as false.
		mDisposeAfterSubscribe= bundle.getBoolean(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE);
		
		setContentView(R.layout.welcome_uber_layout);
        viewPager = (ViewPager)findViewById(R.id.pager);
        
        // True selects the plan pages; false, including a missing extra, selects the welcome
        // pages, whose first page reads this activity's getters.
        if(mDisposeAfterSubscribe)
        {
        	mAdapter = new PlanPagerAdapter(getSupportFragmentManager());
        }
        else
        {
        	mAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        }
        
        viewPager.setAdapter(mAdapter);
	}

	

	@Override
	protected void onStart() { 
	    super.onStart();
	    
	    // Runs on every start, so the size is reapplied after returning from another screen.
	    UXUtil.resizeDialogActiviy(this.getWindow(), getResources(), UXUtil.DIALOG_SIZE.BIG);
		
		// Paired with endSession in onStop, so each visible period is one session.
		AnalyticsHandler.startSession(WelcomeAppActivity.this);
		AnalyticsHandler.logEvent(AnalyticsHandler.SDK_PLAN_SCREEN_SHOWN);
	}
	
	
 	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsHandler.endSession(WelcomeAppActivity.this);
	}

 	@Override
 	public void onBackPressed()
 	{
 		super.onBackPressed();
 		// Every back press is logged as a cancelled subscription, whichever page is showing.
 		AnalyticsHandler.logEvent(AnalyticsHandler.SDK_PLAN_SUBSCRIBE_CANCELLED);
 	}
 	
 	
 	 @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public String getProductId() {
		return this.mProductId;
     }
     
     public String getAppKeyDigest() {
 		return mAppKeyDigest;
     }
     
     /**
      * Unboxes the Boolean field, so it holds a value only after onCreate has read a non-null
      * bundle.
      */
     public boolean getDisposeAfterSubscribe() {
    	 return mDisposeAfterSubscribe;
     }
     
     public String getAppId() 
     {
  	   return mAppId;
     }
}
