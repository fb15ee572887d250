/*
 * Shows a paged plan or welcome screen set up from the launch intent's extras. onCreate reads the
 * product id, app key digest, app id and dispose flag. It then gives the pager a PlanPagerAdapter
 * when the flag is true, or a WelcomePagerAdapter otherwise. onStart sizes the window and opens an
 * analytics session, which onStop closes. The getters expose the stored extras to other code.
 */
package com.dorvenia.sdk.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.ux.PlanPagerAdapter;
import com.melnotro.sdk.android.ux.WelcomePagerAdapter;

public class WelcomeActivity extends FragmentActivity {

	private static final String TAG = "Dorvenia-SDK" + "/"
			+ WelcomeActivity.class.getSimpleName();

	private ViewPager viewPager;
	private FragmentStatePagerAdapter mAdapter;

	// Extras bundle data
	private String mProductId;
	private String mAppKeyDigest;
	private String mAppId;
	/**
	 * Chooses the pager adapter in onCreate; true shows the plan pages.
	 */
	private Boolean mDisposeAfterSubscribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get dialog arguments
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Each string extra is cast directly, so a value of another type under one of these
			// keys throws ClassCastException. A missing flag reads as false.
			mProductId = (String) bundle.get(Constants.INTENT_KEY_PRODUCT);
			mAppKeyDigest = (String) bundle
					.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
			mAppId = (String) bundle.get(Constants.INTENT_KEY_APP);
			mDisposeAfterSubscribe = bundle
					.getBoolean(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE);

		} else {
			Log.e(TAG, "Oops, missing arguments");
			// Returning here skips setContentView, so the activity shows no layout and viewPager
			// stays unset.
			return;
		}

		setContentView(R.layout.welcome_uber_layout);
		viewPager = (ViewPager) findViewById(R.id.pager);

		// Creating adapter for pager
		if (mDisposeAfterSubscribe) {
			mAdapter = new PlanPagerAdapter(getSupportFragmentManager());

		} else {
			mAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
		}

		viewPager.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// If the user cancelled the subscribe plan stage then report it
		AnalyticsHandler.logEvent(AnalyticsHandler.SDK_PLAN_SUBSCRIBE_CANCELLED);
	}

	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible again. The shown event is therefore
		// logged on every return, and each session opened here is paired with endSession in
		// onStop.
		super.onStart();
		UXUtil.resizeDialogActiviy(this.getWindow(), this.getResources(),
				UXUtil.DIALOG_SIZE.BIG);

		AnalyticsHandler.startSession(this);
		AnalyticsHandler.logEvent(AnalyticsHandler.SDK_PLAN_SCREEN_SHOWN);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsHandler.endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Getters

	public String getProductId() {
		return mProductId;
	}

	public String getAppKeyDigest() {
		return mAppKeyDigest;
	}

	public boolean getDisposeAfterSubscribe() {
		// Unboxes the flag stored by onCreate.
		return mDisposeAfterSubscribe;
	}

	public String getAppId() {
		return mAppId;
	}
}
