/*
 * Hosts a PlanListView in a dialog-sized activity and asks it for the plans of the product and app
 * key digest taken from the starting intent. Only those two extras are passed, so the list is
 * read-only unless a digest is present, and a completed change always ends through wrapUpActivity.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.dorvenia.sdk.android.R;

public class PlansDialogActivity extends FragmentActivity {
	private PlanListView mPlanListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_plan__dialog_layout);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("Choose a plan");
		mPlanListView = (PlanListView) findViewById(R.id.planListView);

		// getExtras must not return null here, so the activity has to be started with an intent
		// that carries extras.
		Bundle bundle = getIntent().getExtras();
		String productId = (String) bundle.get(Constants.INTENT_KEY_PRODUCT);
		String appKeyDigest = (String) bundle.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
		mPlanListView.requestPlansList(null, null, null, productId, appKeyDigest, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		/**
		 * Resize the activity
		 */
		UXUtil.resizeDialogActiviy(getWindow(), getResources(), UXUtil.DIALOG_SIZE.BIG);
		/**
		 * Analytics
		 */
		AnalyticsHandler.startSession(this);
	}

	@Override
	protected void onStop() {
		// Ends the analytics session opened in onStart, so every start is paired with one stop.
		super.onStop();
		/**
		 * Analytics
		 */
		AnalyticsHandler.endSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


}
