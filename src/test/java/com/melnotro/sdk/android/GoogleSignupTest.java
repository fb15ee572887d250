/*
 * Drives the Google signup through the controller. startSignup registers the listener, then calls
 * signupInit and signupConnect in that order, and results reach the test through the heard list as
 * "success <first name>" or "failure <code>". Results can come from SDK threads, so waitFor runs
 * the main looper until the expected entry appears. Private fields and a private method of the
 * Google signup object are reached by reflection through mAppModel, mSignupModel and
 * mGoogleSignup.
 */
package com.melnotro.sdk.android;

import static com.melnotro.sdk.android.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroController.SignupType;
import com.melnotro.sdk.android.model.data.Country;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignupTest extends BackendTest {
	private static final String ACCOUNT = "alan@example.org";

	/**
	 * Synchronized because the listener can add entries from SDK threads while the test reads the
	 * list.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	private final MelnotroController.AuthListener listener = new MelnotroController.AuthListener() {
		@Override
		public void onAuthSuccessful(String firstName, String lastName, String sessionKey) {
			heard.add("success " + firstName);
		}

		@Override
		public void onAuthFailure(int errCode, String errMsg) {
			heard.add("failure " + errCode);
		}
	};

	private void startSignup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller.registerAuthListener(listener);
		controller.signupInit(activity, SignupType.GOOGLE);
		controller.signupConnect(SignupType.GOOGLE);
	}

	/**
	 * getDeclaredField sees only fields declared on the object's exact runtime class, not
	 * inherited ones, so each name must belong to that class.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aDeviceGoogleAccountRegistersThenSignsInAgain() throws Exception {
		// Adds a Google account to the device through the AccountManager shadow; without one the
		// signup fails, as the second test shows.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, Constants.ACCOUNT_TYPE_GOOGLE));
		startSignup();
		Country country = new Country();
		country.setCodeAlpha3("FRA");
		country.setCurrency("EUR");

		// Registers with the flag set to true and a country, whose alpha-3 code later shows up as
		// the profile's country; the sign-in further down passes false and no country.
		controller.signup(SignupType.GOOGLE, true, country);

		waitFor(() -> heard.contains("success alan"));
		assertTrue(controller.isValidSession());
		assertEquals(ACCOUNT, controller.getDorveniaId());
		assertEquals("FRA", controller.getUserProfile().getUserCountry());
		// Plus.AccountApi is asked without a client: signup leaves an account name there, and
		// signout clears it.
		assertNotNull(Plus.AccountApi.getAccountName(null));

		// A token fetch that ends after the signup was done and disposed tells nobody.
		heard.clear();
		Object googleSignup = field(field(field(controller, "mAppModel"), "mSignupModel"), "mGoogleSignup");
		Method fetch = googleSignup.getClass().getDeclaredMethod("getAndUseAuthTokenBlocking", String.class, String.class, String.class, String.class, String.class);
		fetch.setAccessible(true);
		// The five String parameter types must match the declared signature exactly or
		// getDeclaredMethod throws; the call runs on the test thread, so heard can be checked
		// straight afterwards.
		fetch.invoke(googleSignup, ACCOUNT, "alan", null, null, null);
		assertTrue(heard.isEmpty());

		controller.signout();
		assertNull(Plus.AccountApi.getAccountName(null));
		assertFalse(controller.isValidSession());

		heard.clear();
		// Signing in without registering and without a country still ends with ACCOUNT as
		// getDorveniaId.
		controller.signup(SignupType.GOOGLE, false, null);
		waitFor(() -> heard.contains("success alan"));
		assertEquals(ACCOUNT, controller.getDorveniaId());
	}

	@Test
	public void withoutAGoogleAccountTheListenersHearTheFailure() throws Exception {
		startSignup();

		// heard is checked without waiting, so with no account on the device the failure is
		// expected before signup returns.
		controller.signup(SignupType.GOOGLE, true, null);
		assertEquals(List.of("failure 12"), heard);
		// A cancelled result for the Google request code reports the same failure once more, to
		// the same listener.
		controller.onActivityResult(Constants.ACTIVITY_REQUEST_GOOGLE_PLUS, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("failure 12", "failure 12"), heard);
		assertFalse(controller.isValidSession());

		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, Constants.ACCOUNT_TYPE_GOOGLE));
		// With an account now present, a new signupConnect connects the client held in
		// mGoogleApiClient, and signupDisconnect disconnects that same client object.
		controller.signupConnect(SignupType.GOOGLE);
		Object googleSignup = field(field(field(controller, "mAppModel"), "mSignupModel"), "mGoogleSignup");
		GoogleApiClient client = (GoogleApiClient) field(googleSignup, "mGoogleApiClient");
		assertTrue(client.isConnected());
		controller.signupDisconnect(SignupType.GOOGLE);
		assertFalse(client.isConnected());
	}
}
