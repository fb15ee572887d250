/*
 * Checks SDK startup without a session. The factory hands back one controller per application, the
 * database holds its tables, and the config moves from built-in defaults to a copy fetched from
 * the server, saved in shared preferences and put in force on the next start. The class does not
 * extend BackendTest; it starts its own server only where needed and clears the SDK after each
 * test.
 */
package com.melnotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;


import com.dorvenia.backend.BackendStandIn;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.Util;

import java.nio.file.Paths;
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
		// A second createInstance for the same application returns the cached controller, which
		// tearDown's restartSdk clears.
		assertSame(controller, MelnotroFactory.createInstance(app));
		assertFalse(controller.isValidSession());
		assertNull(controller.getDorveniaId());

		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		List<String> tables = new ArrayList<String>();
		// Lists table names from sqlite_master; containsAll allows other tables to exist as well.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		OpenHelperManager.releaseHelper();
		assertEquals(true, tables.containsAll(List.of("app", "appauthresponse", "availableunit", "consumeevent")));
	}

	@Test
	public void configFromTheServerIsSavedAndInForceOnTheNextStartElseTheDefaults() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = Util.getSharedPref(app);
		// Right after a refresh against the reserved example domain, getConfig gives the built-in
		// defaults, with no payins.
		ConfigHandler.refreshConfig("https://consumer.acmekit.example/auth/preauth/blsettings", prefs);
		Config defaults = ConfigHandler.getConfig();
		assertEquals("https://consumer.acmekit.example", defaults.getAppSDK().getProdUrl());
		assertEquals(300, defaults.getAppSDK().getFastConsumePingConfig().getTimeLimit());
		assertEquals(3, defaults.getAppSDK().getSlowConsumePingConfig().getRetryCount());
		assertEquals(0, defaults.getApp().getPayins().size());

		BackendStandIn backend = new BackendStandIn(Paths.get("stubs/backend/catalogue.json"));
		backend.start();
		try {
			// waitFor returns once the reply is stored under PREF_KEY_CONFIG, and the server is
			// stopped before the next start reads it.
			ConfigHandler.refreshConfig(backend.getUrl() + "/auth/preauth/blsettings", prefs);
			SdkTestSupport.waitFor(() -> prefs.getString(ConfigHandler.PREF_KEY_CONFIG, null) != null);
		} finally {
			backend.stop();
		}
		// Starting the SDK loads the saved config: the prod URL is now the server's, the fast ping
		// time limit still reads 300, and the payin and FAQ URL come from the reply.
		MelnotroFactory.createInstance(app);
		Config saved = ConfigHandler.getConfig();
		assertEquals(backend.getUrl(), saved.getAppSDK().getProdUrl());
		assertEquals(300, saved.getAppSDK().getFastConsumePingConfig().getTimeLimit());
		assertEquals(Constants.PAYIN_TEST, saved.getApp().getPayins().get(0).getPayinId());
		assertEquals("test", saved.getApp().getPayins().get(0).getFunder());
		assertEquals("https://help.example.org/faq", saved.getApp().getUrls().getFaqUrl());
	}
}
