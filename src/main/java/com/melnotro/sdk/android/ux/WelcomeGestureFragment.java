/*
 * Builds the welcome gesture screen: it inflates its layout, sets a fixed title and makes the
 * close icon finish the host activity. It then reads an app id from the host activity and uses
 * UXUtil to look up that app's icon and name, filling in the icon view and the app label only when
 * a value is found.
 */
package com.melnotro.sdk.android.ux;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotro.sdk.android.util.UXUtil;
import com.dorvenia.sdk.android.R;
import com.dorvenia.sdk.android.WelcomeActivity;

public class WelcomeGestureFragment extends Fragment {
	private static final String TAG = "Tradely-SDK/" + WelcomeGestureFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.welcome_gesture_layout, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
		TextView txtApp = (TextView) view.findViewById(R.id.txtApp);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("What is Tradely?");
		
		View imgClose = view.findViewById(R.id.imgCloseIcon);
		// Closing finishes the whole host activity, not just this fragment.
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		String appId = null;
		// The host must be a WelcomeActivity or a WelcomeAppActivity; any other host fails the
		// cast in the else branch.
		if (getActivity() instanceof WelcomeActivity) appId = ((WelcomeActivity)getActivity()).getAppId();
		else appId = ((WelcomeAppActivity)getActivity()).getAppId();
		
		System.out.println("AppId: " + appId);
		
		//set the app icon
		Drawable appIcon = UXUtil.getAppIcon(getActivity(), appId);
		// When no icon is found, the image already set by the layout stays in place.
		if (appIcon != null) imgIcon.setImageDrawable(appIcon);
			
		//set the app name text
		String appName =UXUtil.getAppName(getActivity(), appId);
		System.out.println("AppName: " + appName);
		// The label is the app name, a space, then the string resource, so an app named "Foo"
		// shows "Foo " plus that text; with no name the layout's own text stays.
		if (appName != null) {
			String valueStr = appName + " " + getResources().getString(R.string.dorvenia_meter_app);
			txtApp.setText(valueStr);
		}
				
		return view;
	}
}
