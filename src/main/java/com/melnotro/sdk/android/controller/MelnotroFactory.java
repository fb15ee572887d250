/*
 * Hands out a single shared MelnotroController cached under the fixed key "dorvenia", so the
 * Context from the first successful call is kept and later arguments are ignored. If construction
 * throws, it logs and returns null, and the next call tries again.
 */
package com.melnotro.sdk.android.controller;

import android.content.Context;

import com.melnotro.sdk.android.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MelnotroFactory {
	private static Map<String, MelnotroController> mapFairkets = Collections.synchronizedMap(new HashMap<String, MelnotroController>());
	public static synchronized MelnotroController createInstance(Context appContext) {
		try {
			String sdkKey = "dorvenia";
			if (mapFairkets.containsKey(sdkKey)) {
				return mapFairkets.get(sdkKey);
			}
			
			MelnotroController fe = new MelnotroController(appContext, sdkKey);
			mapFairkets.put(sdkKey, fe);
			return fe;
		} catch (Exception e) {
			Log.wtf("", "Define the Dorvenia SDK Key in the manifest", e);
		}
		return null;
	}	
}
