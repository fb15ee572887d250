/*
 * Shows a paged welcome screen as a resized dialog. onCreate copies the product id, app key
 * digest, app id and dispose flag from the intent extras into fields, then fills a ViewPager from
 * a WelcomePagerAdapter. The pages read those fields back through the public getters, so the
 * fields must be set before the pager builds its pages. onStart resizes the window to the big
 * dialog size each time the activity starts.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.R;
import com.melnotro.sdk.android.util.UXUtil;

public class WelcomeActivity extends FragmentActivity {
	private static final String TAG = "Dorvenia-SDK/"
			+ WelcomeActivity.class.getSimpleName();
	
	private ViewPager viewPager;
	private WelcomePagerAdapter mAdapter;
	private String mProductId;
	private String mAppKeyDigest;
	private String mAppId;
	private Boolean mDisposeAfterSubscribe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle input = getIntent().getExtras();
		// With no extras this only logs. The fields stay null, so the String getters return null
		// and getDisposeAfterSubscribe returns false.
		if(input == null) {
			Log.e(TAG, "Oops, missing arguments");
		} else {
			// Each extra must have been stored as a String, or as a Boolean for the dispose flag.
			// Any other type makes its cast throw ClassCastException.
			mProductId = (String)input.get(Constants.INTENT_KEY_PRODUCT);
			mAppKeyDigest = (String) input.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
			mAppId = (String)input.get(Constants.INTENT_KEY_APP);
			mDisposeAfterSubscribe = (Boolean) input.get(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE);
		}
		
		setContentView(R.layout.welcome_uber_layout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter uses this activity's support fragment manager, so its pages belong to this
		// activity and reach the getters through getActivity().
		mAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		UXUtil.resizeDialogActiviy(getWindow(), getResources(), UXUtil.DIALOG_SIZE.BIG);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public String getProductId() {
		return mProductId;
	}
	
	public String getAppKeyDigest() {
		return mAppKeyDigest;
	}
	
	public boolean getDisposeAfterSubscribe() {
		// The extra may be missing; treat that as false
		return mDisposeAfterSubscribe != null && mDisposeAfterSubscribe;
	}
	
	public String getAppId() {
		return mAppId;
	}
	
}
