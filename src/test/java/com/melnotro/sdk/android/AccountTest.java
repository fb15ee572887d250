package com.melnotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {

	private static final String GUEST = DEVICE_ID + "@guest.dorvenia.com";

	private static class Heard implements MelnotroController.AuthListener {
		final List<Integer> failures = Collections.synchronizedList(new ArrayList<Integer>());

		@Override
		public void onAuthSuccessful(String firstName, String lastName, String sessionKey) {
		}

		@Override
		public void onAuthFailure(int errCode, String errMsg) {
			failures.add(errCode);
		}
	}

	private String sessionKey() {
		return Util.getSharedPref(app).getString(Constants.PREF_KEY_SESSION_KEY, null);
	}

	@Test
	public void guestRegisterSignsTheDeviceInThenAuthenticatesTheApp() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");

		AppAuthResponse auth = controller.guestRegister(CHESS_DIGEST, CHESS);

		assertEquals(CHESS, auth.getAppId());
		assertEquals(CHESS_DEVELOPER, auth.getDeveloperId());
		assertTrue(controller.isValidSession());
		assertEquals(GUEST, controller.getDorveniaId());
		assertEquals("GBR", controller.getUserProfile().getUserCountry());

		String firstSession = sessionKey();
		assertEquals(CHESS, controller.guestRegister(CHESS_DIGEST, CHESS).getAppId());
		assertEquals(firstSession, sessionKey());
	}

	@Test
	public void guestWithAnUnknownNetworkCountryGetsTheDefaults() throws Exception {
		controller.guestRegister(CHESS_DIGEST, CHESS);

		assertEquals(Constants.DEFAULT_COUNTRY_UNKNOWN, controller.getUserProfile().getUserCountry());
	}

	@Test
	public void autoEmailRegisterSavesTheSessionAndProfile() throws Exception {
		UserProfile profile = new UserProfile();
		profile.setFirstName("Ada");

		controller.dorveniaRegister(new AuthInfo("ada@example.org", null, "auto_email", DEVICE_ID), profile);

		assertTrue(controller.isValidSession());
		assertEquals("ada@example.org", controller.getDorveniaId());
		assertEquals("Ada", controller.getUserProfile().getFirstName());
	}

	@Test
	public void dorveniaRegisterThenSigninWithItsCredentials() throws Exception {
		UserProfile profile = new UserProfile();
		profile.setFirstName("Łucja");
		controller.dorveniaRegister(new AuthInfo("grace@example.org", "s3cret", "dorvenia", DEVICE_ID), profile);
		assertFalse(controller.isValidSession());

		try {
			controller.dorveniaSignin(new AuthInfo("grace@example.org", "wrong", "dorvenia", DEVICE_ID));
			fail("wrong credentials signed in");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Login.FAILURE, e.getCode());
		}
		assertFalse(controller.isValidSession());

		controller.dorveniaSignin(new AuthInfo("grace@example.org", "s3cret", "dorvenia", DEVICE_ID));
		assertTrue(controller.isValidSession());
		assertEquals("grace@example.org", controller.getDorveniaId());
		assertEquals("Łucja", controller.getUserProfile().getFirstName());

		SdkTestSupport.restartSdk();
		MelnotroController restarted = MelnotroFactory.createInstance(app);
		assertTrue(restarted.isValidSession());
		assertEquals("grace@example.org", restarted.getDorveniaId());
		assertEquals("Łucja", restarted.getUserProfile().getFirstName());
	}

	@Test
	public void signoutClearsTheSessionAndDatabaseAndTellsOnlyRegisteredListeners() throws Exception {
		Heard kept = new Heard();
		Heard removed = new Heard();
		controller.registerAuthListener(kept, removed);
		controller.unregisterAuthListener(removed);
		controller.guestRegister(CHESS_DIGEST, CHESS);

		controller.signout();

		assertFalse(controller.isValidSession());
		assertNull(controller.getDorveniaId());
		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		assertEquals(0, helper.getAppAuthResponseDao().countOf());
		OpenHelperManager.releaseHelper();
		assertEquals(List.of(1), kept.failures);
		assertTrue(removed.failures.isEmpty());

		controller.unregisterAllAuthListeners();
		controller.signout();
		assertEquals(1, kept.failures.size());
	}

	@Test
	public void wrapUpGuestAccountPushesQueuedEventsThenResetsTheSession() throws Exception {
		guest();
		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.trial"), null, null);
		controller.consume(CHESS_DIGEST, "chessclock.analysis", 5);

		controller.wrapUpGuestAccount();

		assertFalse(controller.isValidSession());
		guest();
		controller.canConsume(CHESS_DIGEST, "chessclock.analysis", 1);
		List<UsageTransaction> usage = controller.getUsageTransactions(null, CHESS_DEVELOPER, CHESS, "chessclock.analysis");
		assertEquals(5, usage.get(0).getConsumedUnits());
	}

	@Test
	public void aDeadSessionSignsTheUserOutWith1102() throws Exception {
		controller.guestRegister(CHESS_DIGEST, CHESS);
		Util.getSharedPref(app).edit().putString(Constants.PREF_KEY_SESSION_KEY, "expired").commit();
		SdkTestSupport.restartSdk();
		MelnotroController restarted = MelnotroFactory.createInstance(app);
		Heard heard = new Heard();
		restarted.registerAuthListener(heard);

		try {
			restarted.getBalances();
			fail("a dead session was taken");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Session.INVALID, e.getCode());
		}
		assertFalse(restarted.isValidSession());
		assertNotEquals(0, heard.failures.size());
	}
}
