package com.melnotro.config;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Holds the config in force. refreshConfig starts from the config saved in the preferences, or
 * from built-in defaults, then fetches the config URL in the background and saves and uses what
 * comes back.
 */
public class ConfigHandler {
	private static final String TAG = "Dorvenia-SDK/" + ConfigHandler.class.getSimpleName();

	/**
	 * The preference that holds the saved config JSON.
	 */
	public static final String PREF_KEY_CONFIG = "config";

	private static volatile Config sConfig;

	public static Config getConfig() {
		return sConfig;
	}

	public static void refreshConfig(final String url, final SharedPreferences prefs) {
		final Gson gson = new Gson();
		Config config = null;
		String saved = prefs.getString(PREF_KEY_CONFIG, null);
		if (saved != null) {
			try {
				config = gson.fromJson(saved, Config.class);
			} catch (Exception e) {
				Log.wtf(TAG, e);
			}
		}
		if (config == null) {
			config = new Config();
			URI uri = URI.create(url);
			config.getAppSDK().setProdUrl(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()));
		}
		sConfig = config;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(Constants.TIMEOUT_CONNECTION);
					conn.setReadTimeout(Constants.TIMEOUT_SOCKET);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
					Config fetched = gson.fromJson(reader, Config.class);
					reader.close();
					if (fetched != null) {
						prefs.edit().putString(PREF_KEY_CONFIG, gson.toJson(fetched)).commit();
						sConfig = fetched;
					}
				} catch (Exception e) {
					Log.w(TAG, "Config not fetched: " + e);
				}
			}
		}).start();
	}
}
