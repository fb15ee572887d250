/*
 * Checks that appAuth stores its response in the SDK's database and serves it back from there.
 * Each test registers a guest through BackendTest, calls appAuth, then reads the appauthresponse
 * table directly through storedRows. The stored row is reused while the installer stays the same,
 * even with the server stopped, and is rewritten in place when the installer changes. The last
 * test plants a table in an earlier layout at database version 2 before the SDK starts, so the
 * SDK's helper must rebuild it.
 */
package com.melnotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.dorvenia.example.HostDevice;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.Util;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAuthTest extends BackendTest {

	/**
	 * Takes the ORMLite helper, reads every stored auth row and releases the helper again, so each
	 * call sees what the SDK has written up to then; the getHelper and releaseHelper calls must
	 * stay paired, since OpenHelperManager counts them.
	 */
	private List<AppAuthResponse> storedRows() throws Exception {
		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		List<AppAuthResponse> rows = helper.getAppAuthResponseDao().queryForAll();
		OpenHelperManager.releaseHelper();
		return rows;
	}

	@Test
	public void appAuthIsStoredAndServedFromTheDatabaseForTheSameInstaller() throws Exception {
		guest();

		AppAuthResponse auth = controller.appAuth(CHESS_DIGEST, "payload-1", CHESS, null);
		AppAuthResponse row = storedRows().get(0);
		assertEquals(HostDevice.INSTALLER, row.getInstallerPackageName());
		assertEquals(CHESS_DIGEST, row.getAppKeyDigest());
		assertEquals("1234", row.getPayload());
		assertEquals(auth.getId(), row.getId());
		// After this authentication the shared preferences are expected to mark the account as a
		// test account.
		assertTrue(Util.getSharedPref(app).getBoolean(Constants.PREF_KEY_IS_TEST_ACCOUNT, false));

		// With the server stopped, a second call can only succeed from the stored row, so a
		// matching id shows it was answered from the database.
		backend.stop();
		assertEquals(row.getId(), controller.appAuth(CHESS_DIGEST, "payload-2", CHESS, null).getId());
	}

	@Test
	public void aChangedInstallerIsAuthenticatedAgainIntoTheSameRow() throws Exception {
		guest();
		// Keeps the id of the row guest() stored, to show later that authenticating again updates
		// this row rather than adding one.
		Integer id = storedRows().get(0).getId();

		// A different installer recorded by the package manager no longer matches the stored row,
		// so this call must authenticate afresh; the asserts then expect one row with the same id,
		// the new installer and this call's payload.
		app.getPackageManager().setInstallerPackageName(CHESS, "org.example.otherstore");
		controller.appAuth(CHESS_DIGEST, "payload-2", CHESS, null);

		List<AppAuthResponse> rows = storedRows();
		assertEquals(1, rows.size());
		assertEquals(id, rows.get(0).getId());
		assertEquals("org.example.otherstore", rows.get(0).getInstallerPackageName());
		assertEquals("payload-2", rows.get(0).getPayload());
	}

	@Test
	public void appAuthNeedsASessionAndAKnownDigest() throws Exception {
		// With no session yet, even the known digest is refused, with Session.INVALID.
		try {
			controller.appAuth(CHESS_DIGEST, "p", CHESS, null);
			fail("authenticated without a session");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Session.INVALID, e.getCode());
		}

		guest();
		try {
			// Once a session exists, a digest the server does not know is refused with
			// APP_KEY_INVALID.
			controller.appAuth("0000000000000000000000000000000000000000", "p", CHESS, null);
			fail("an unknown digest was authenticated");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Security.AppAuth.APP_KEY_INVALID, e.getCode());
		}

		// The stored auth belongs to CHESS, so a valid digest asked for by another installed
		// package must not be served from the database.
		HostDevice.install(app, "org.example.other");
		try {
			controller.appAuth(CHESS_DIGEST, "p", "org.example.other", null);
			fail("another package was served the stored auth");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Security.AppAuth.APP_KEY_INVALID, e.getCode());
		}
	}

	@Test
	public void aDatabaseOfTheLastVersionIsMadeAnewInTheNewLayout() throws Exception {
		// Releases the setUp controller and helper so the database file can be deleted and
		// replaced before any SDK instance opens it again.
		SdkTestSupport.restartSdk();
		app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
		SQLiteDatabase old = app.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, 0, null);
		// Builds appauthresponse in the earlier layout, which has no package name column, and
		// marks the file as version 2; the controller created next opens it through
		// DatabaseHelper, which must rebuild the table for the getPackageName assert to pass.
		old.execSQL("CREATE TABLE appauthresponse (id INTEGER PRIMARY KEY AUTOINCREMENT, developerId VARCHAR NOT NULL, appId VARCHAR NOT NULL, "
				+ "storeId VARCHAR NOT NULL, challengeSignature VARCHAR NOT NULL, appKeyDigest VARCHAR NOT NULL, installerPackageName VARCHAR, payload VARCHAR)");
		old.setVersion(2);
		old.close();
		controller = MelnotroFactory.createInstance(app);

		guest();

		assertEquals(CHESS, storedRows().get(0).getPackageName());
	}
}
