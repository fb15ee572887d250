/*
 * Builds a welcome page fragment that lists subscription plans. It reads the product id, app key
 * digest and dispose flag from whichever of the two welcome activities hosts it. It hands them to
 * PlanListView, which is asked for the plans each time this view is created.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnotro.sdk.android.R;

public class WelcomePlanView extends Fragment {
	private PlanListView mPlanListView;
	
	private static final String TAG = "Dorvenia-SDK/"
			+ WelcomePlanView.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.welcome_plan_layout, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("Plan Subscription");
		mPlanListView = (PlanListView) view.findViewById(R.id.planListView);
		String productId = null;
		String appKeyDigest = null;
		// This has no initial value because both branches below assign it before it is read.
		boolean disposeAfterSub;
		if(getActivity() instanceof WelcomeActivity) {
			productId = ((WelcomeActivity)getActivity()).getProductId();
			appKeyDigest = ((WelcomeActivity)getActivity()).getAppKeyDigest();
			disposeAfterSub = ((WelcomeActivity)getActivity()).getDisposeAfterSubscribe();
		} else {
			productId = ((WelcomeAppActivity)getActivity()).getProductId();
			appKeyDigest = ((WelcomeAppActivity)getActivity()).getAppKeyDigest();
			disposeAfterSub = ((WelcomeAppActivity)getActivity()).getDisposeAfterSubscribe();
			
		}
					
		// The first three arguments are passed as null, so the request depends only on the product
		// id, digest and dispose flag.
		mPlanListView.requestPlansList(null, null, null, productId, appKeyDigest, disposeAfterSub);
		return view;
	}
}
