/*
 * Builds a welcome page fragment that shows the host app's icon and name under a fixed title. It
 * reads the app id from the hosting activity, which must be a WelcomeActivity or a
 * WelcomeAppActivity. It then passes that id to UXUtil to look up the icon and the name.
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

import com.melnotro.sdk.android.R;
import com.melnotro.sdk.android.util.UXUtil;

public class WelcomeGestureView extends Fragment {
	private static final String TAG = "Dorvenia-SDK/"
			+ WelcomeGestureView.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Because the view is inflated with a null parent, the layout root's own layout parameters
		// are not applied.
		View view = inflater.inflate(R.layout.welcome_gesture_layout, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
		TextView txtApp = (TextView) view.findViewById(R.id.txtApp);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtTitle.setText("What is Dorvenia?");
		String appId = null;
		// Any host that is not a WelcomeActivity is cast to WelcomeAppActivity. A host of another
		// type makes this throw ClassCastException.
		if(getActivity() instanceof WelcomeActivity) {
			appId = ((WelcomeActivity)getActivity()).getAppId();
		} else {
			appId = ((WelcomeAppActivity)getActivity()).getAppId();
		}
		System.out.println("AppId: " + appId);
		
		Drawable icon = UXUtil.getAppIcon(this.getActivity(), appId);
		// If the lookup returns null, the image view keeps whatever image the layout gives it.
		if(icon != null) {
			imgIcon.setImageDrawable(icon);
		}
		
		String appName = UXUtil.getAppName(this.getActivity(), appId);
		System.out.println("AppName: " + appName);
		// If the name is null, txtApp keeps its layout text. Otherwise it shows the name plus the
		// dorvenia_meter_app string.
		if(appName != null) {
			String valueStr = appName + " " + getResources().getString(R.string.dorvenia_meter_app);
			txtApp.setText(valueStr);
		}
		return view;
	}
}
