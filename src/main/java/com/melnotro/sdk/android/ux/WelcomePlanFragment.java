/*
 * Builds the plan subscription screen: it inflates its layout, sets a fixed title and makes the
 * close icon finish the host activity. It then reads a product id, an app key digest and a
 * dispose-after-subscribe flag from the host activity and passes them to the layout's PlanListView
 * to request the list of plans.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvenia.sdk.android.R;
import com.dorvenia.sdk.android.WelcomeActivity;

public class WelcomePlanFragment extends Fragment {
	private static final String TAG = "Tradely-SDK/" + WelcomePlanFragment.class.getSimpleName();
	/**
	 * Set only in onCreateView, from the view inflated there.
	 */
	private PlanListView mPlanListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.welcome_plan_layout, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("Plan Subscription");
		
		View imgClose = view.findViewById(R.id.imgCloseIcon);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mPlanListView = (PlanListView) view.findViewById(R.id.planListView);
		
		String productId = null;
		String appKeyDigest = null;
		boolean disposeAfterSub;
		// Both host types expose the same three getters; a host of any other type fails the cast
		// in the else branch.
		if (getActivity() instanceof WelcomeActivity) {
			productId = ((WelcomeActivity)getActivity()).getProductId();
			appKeyDigest = ((WelcomeActivity)getActivity()).getAppKeyDigest();
			disposeAfterSub = ((WelcomeActivity)getActivity()).getDisposeAfterSubscribe();
		}
		else {
			productId = ((WelcomeAppActivity)getActivity()).getProductId();
			appKeyDigest = ((WelcomeAppActivity)getActivity()).getAppKeyDigest();
			disposeAfterSub = ((WelcomeAppActivity)getActivity()).getDisposeAfterSubscribe();
		}
		
		// The first three arguments are always null; only the last three come from the host
		// activity.
		mPlanListView.requestPlansList(null, null, null, productId, appKeyDigest, disposeAfterSub);
		return view;
	}
}
