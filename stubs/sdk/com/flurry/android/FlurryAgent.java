/*
 * Stand-in for the Flurry analytics agent, which no package registry serves here. It sends
 * nothing anywhere: each session and event is written to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * The API key is ignored and nothing leaves the device, unlike the real agent.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended: " + context.getClass().getName());
	}

	public static void logEvent(String eventName) {
		Log.d(TAG, "event: " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.d(TAG, "event: " + eventName + " " + parameters);
	}
}
