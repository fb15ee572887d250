package com.melnotro.sdk.android.ux;

import android.app.Activity;

import com.melnotro.sdk.android.controller.MelnotroException;

/**
 * Holds the listener that the plan screens call when they are done. Its own listener ends the
 * activity.
 */
public class SDK {
	private static final SDK sInstance = new SDK();

	public interface Listener {
		public void onFinish(Activity activity, boolean isEnabling, boolean dispose) throws MelnotroException;
	}

	private final Listener mListener = new Listener() {
		@Override
		public void onFinish(Activity activity, boolean isEnabling, boolean dispose) {
			if (dispose) {
				activity.finish();
			}
		}
	};

	public static SDK getInstance() {
		return sInstance;
	}

	public Listener getListener() {
		return mListener;
	}
}
