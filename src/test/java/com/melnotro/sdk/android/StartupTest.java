package com.melnotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;


import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@After
	public void tearDown() throws Exception {
		SdkTestSupport.restartSdk();
	}

	@Test
	public void sdkStartsWithoutSessionAndWithItsDatabase() {
		Application app = RuntimeEnvironment.getApplication();
		MelnotroController controller = MelnotroFactory.createInstance(app);

		assertNotNull(controller);
		assertSame(controller, MelnotroFactory.createInstance(app));
		assertFalse(controller.isValidSession());
		assertNull(controller.getDorveniaId());

		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		List<String> tables = new ArrayList<String>();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		OpenHelperManager.releaseHelper();
		assertEquals(true, tables.containsAll(List.of("app", "appauthresponse", "availableunit", "consumeevent")));
	}

	@Test
	public void savedConfigIsInForceElseTheDefaults() {
		SharedPreferences prefs = Util.getSharedPref(RuntimeEnvironment.getApplication());
		String url = "https://consumer.acmekit.example/auth/preauth/blsettings";

		ConfigHandler.refreshConfig(url, prefs);
		Config defaults = ConfigHandler.getConfig();
		assertEquals("https://consumer.acmekit.example", defaults.getAppSDK().getProdUrl());
		assertEquals(300, defaults.getAppSDK().getFastConsumePingConfig().getTimeLimit());
		assertEquals(3, defaults.getAppSDK().getSlowConsumePingConfig().getRetryCount());
		assertEquals(0, defaults.getApp().getPayins().size());

		prefs.edit().putString(ConfigHandler.PREF_KEY_CONFIG, "{\"appSDK\":{\"prodUrl\":\"http://127.0.0.1:8123\","
				+ "\"fastConsumePing\":{\"eventsLimit\":2,\"timeLimit\":7}},\"app\":{\"payins\":[{\"payinId\":\"p\",\"funder\":\"test\"}]}}").commit();
		ConfigHandler.refreshConfig(url, prefs);
		Config saved = ConfigHandler.getConfig();
		assertEquals("http://127.0.0.1:8123", saved.getAppSDK().getProdUrl());
		assertEquals(7, saved.getAppSDK().getFastConsumePingConfig().getTimeLimit());
		assertEquals(2, saved.getAppSDK().getFastConsumePingConfig().getEventsLimit());
		assertEquals("test", saved.getApp().getPayins().get(0).getFunder());
	}
}
