/*
 * Robolectric tests of metering, run against the backend that BackendTest provides. Consume queues
 * an event locally and a later background push clears the queue, while procure records units at
 * once. The usage reports, the per-app report and the stats widget then show those units. Each
 * test first calls guest(), whose AppAuthResponse ids feed the DBUtil lookups. The main looper is
 * idled by hand wherever scheduled work must run, and waitFor polls for results that arrive off
 * the test thread. Daily totals are read from shared preferences under CHESS plus the product id,
 * as today's date, a slash and the units.
 */
package com.melnotro.sdk.android;

import static com.melnotro.sdk.android.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.dorvenia.sdk.android.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageAppTransactions;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.Util;
import com.melnotro.sdk.android.ux.StatsDialogActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class UsageTest extends BackendTest {
	private static final String ANALYSIS = "chessclock.analysis";
	private static final String APPTIME = CHESS + ".apptime";

	/**
	 * Uses the default locale, so inside consumeAndPush the expected prefix is formatted under
	 * ar-EG, the same default the SDK sees at that moment.
	 */
	private String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private SharedPreferences prefs() {
		return Util.getSharedPref(app);
	}

	@Test
	public void consumeQueuesTheEventThenTheWorkerPushesItAndTheServerAgrees() throws Exception {
		Locale deviceLocale = Locale.getDefault();
		// The event-time regex below accepts only ASCII digits, so running under ar-EG checks that
		// the stored time does not take on the locale's digits. The finally block restores the
		// previous default even when an assertion fails, so later tests keep the device locale.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			consumeAndPush();
		} finally {
			Locale.setDefault(deviceLocale);
		}
	}

	private void consumeAndPush() throws Exception {
		AppAuthResponse auth = guest();
		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.trial"), null, null);
		controller.canConsume(CHESS_DIGEST, ANALYSIS, 5);

		controller.consume(CHESS_DIGEST, ANALYSIS, 5);

		// In ORMLite, getHelper and the releaseHelper in finally form a reference-counted pair.
		DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		try {
			ConsumeEvent event = db.getConsumeEventDao().queryForAll().get(0);
			// The cookie joins the guest's device-based address with the plan id registered above.
			assertEquals(DEVICE_ID + "@guest.dorvenia.com/chessclock.trial", event.getTrackerCookie());
			assertEquals(false, event.isFreePlanEvent());
			assertTrue(event.getEventTime(), event.getEventTime().matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}Z"));
			assertEquals(today() + "/5", prefs().getString(CHESS + ANALYSIS, null));
			// 3595 units are expected after consuming 5, and the same number is required again
			// after the sync below.
			assertEquals(3595, DBUtil.getAvailableUnits(db, CHESS_DEVELOPER, auth.getStoreId(), CHESS, ANALYSIS).getAvailUnits());

			// Advances the main looper's clock by 300 seconds, so tasks posted with a delay of up
			// to five minutes run now. waitFor then polls until no unsent event is counted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
			waitFor(() -> DBUtil.countOfConsumeEvents(db, false) == 0);

			// Deletes every cached AvailableUnit row, so the 3595 read at the end must have been
			// stored again after this point, by the isPlanSubscribed call in between.
			db.getAvailableUnitsDao().deleteBuilder().delete();
			assertTrue(controller.isPlanSubscribed(CHESS_DIGEST, ANALYSIS));
			AvailableUnit synced = DBUtil.getAvailableUnits(db, CHESS_DEVELOPER, auth.getStoreId(), CHESS, ANALYSIS);
			assertEquals(3595, synced.getAvailUnits());
		} finally {
			OpenHelperManager.releaseHelper();
		}
		try {
			// 4000 exceeds the 3595 left. fail() throws AssertionError, which the
			// MelnotroException catch does not swallow.
			controller.canConsume(CHESS_DIGEST, ANALYSIS, 4000);
			fail("more units than the plan holds");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Consumption.NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED, e.getCode());
		}
	}

	@Test
	public void procureIsSentAtOnceAndTheUsageReportsShowIt() throws Exception {
		guest();

		controller.procure(CHESS_DIGEST, APPTIME, 120);

		assertEquals(today() + "/120", prefs().getString(CHESS + APPTIME, null));
		assertEquals(120, controller.getUsageSummary().get(0).getConsumedUnits());
		// A null query covers all time; the window checks below narrow it.
		UsageTransaction allTime = controller.getUsageTransactions(null, CHESS_DEVELOPER, CHESS, APPTIME).get(0);
		assertEquals(120, allTime.getConsumedUnits());
		// 0.06 for 120 units here and 1.86 for 3720 units in the stats test both work out to
		// 0.0005 per unit. The 0.0001 tolerance absorbs float rounding.
		assertEquals(0.06f, allTime.getChargeAmount(), 0.0001f);

		TransactionQuery window = new TransactionQuery();
		// The window runs from one hour before now to one hour after (3600000 ms), so it contains
		// the procure made above.
		window.setStart(new Date(System.currentTimeMillis() - 3600000));
		window.setEnd(new Date(System.currentTimeMillis() + 3600000));
		assertEquals(120, controller.getUsageTransactions(window, CHESS_DEVELOPER, CHESS, APPTIME).get(0).getConsumedUnits());
		// Moving the end to 30 minutes ago (1800000 ms) leaves the procure after the window, so an
		// empty list, not null, is expected.
		window.setEnd(new Date(System.currentTimeMillis() - 1800000));
		assertTrue(controller.getUsageTransactions(window, CHESS_DEVELOPER, CHESS, APPTIME).isEmpty());

		List<UsageAppTransactions> perApp = controller.getUsageAppTransactions(null, CHESS_DEVELOPER, CHESS, APPTIME);
		assertEquals(1, perApp.size());
		assertEquals(CHESS, perApp.get(0).getApp().getAppId());
		assertEquals(120, perApp.get(0).getProductUsageTransactions().get(0).getConsumedUnits());
	}

	@Test
	public void appAuthSetsTodaysAppTimeToTheServersTotal() throws Exception {
		guest();
		controller.procure(CHESS_DIGEST, APPTIME, 90);
		// Sets today's local total to 500, more than the 90 procured, so the check below can tell
		// the server's total from the local one.
		prefs().edit().putString(CHESS + APPTIME, today() + "/500").commit();

		app.getPackageManager().setInstallerPackageName(CHESS, "org.example.otherstore");
		controller.appAuth(CHESS_DIGEST, "payload", CHESS, null);

		// Polls because the update lands after appAuth returns. The local 500 must be replaced by
		// 90, neither kept nor added to.
		waitFor(() -> (today() + "/90").equals(prefs().getString(CHESS + APPTIME, null)));
	}

	private List<View> overlays() {
		// Casts to WindowManagerImpl so its Robolectric shadow can list every view added as a
		// window, the stats widget among them.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	@Test
	public void statsWidgetShowsTodaysTimeAndOpensTheStatsDialog() throws Exception {
		guest();
		controller.procure(CHESS_DIGEST, APPTIME, 3720);
		// Counting before showStats keeps windows opened elsewhere out of the checks.
		int before = overlays().size();

		controller.showStats(CHESS_DIGEST, APPTIME);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(before + 1, overlays().size());
		View widget = overlays().get(before);
		// 3720 units read as seconds are 62 minutes, shown as 01h 02m.
		assertEquals("01h 02m", ((TextView) widget.findViewById(R.id.txtTime)).getText().toString());
		// This is a real 5.2 s sleep, not a looper idle. The widget must then disappear without
		// any call removing it.
		Thread.sleep(5200);
		waitFor(() -> overlays().size() == before);

		controller.showStats(CHESS_DIGEST, APPTIME);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(before + 1, overlays().size());
		controller.removeStatsWidget();
		// idle() runs whatever the removal queued on the main looper before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, overlays().size());

		controller.showStats(CHESS_DIGEST, APPTIME);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View tapped = overlays().get(before);
		long now = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point and time make a tap. idle() then lets its click start
		// the next activity.
		tapped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tapped.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(StatsDialogActivity.class.getName(), started.getComponent().getClassName());

		// Builds the dialog from the exact intent the widget started. txt05 turning non-empty
		// marks that the asynchronous load has filled the views.
		StatsDialogActivity stats = Robolectric.buildActivity(StatsDialogActivity.class, started).setup().get();
		waitFor(() -> ((TextView) stats.findViewById(R.id.txt05)).getText().length() > 0);
		assertEquals("01h 02m", ((TextView) stats.findViewById(R.id.txt4)).getText().toString());
		assertEquals("1.86", ((TextView) stats.findViewById(R.id.txt5)).getText().toString());
		assertEquals("01h 02m", ((TextView) stats.findViewById(R.id.txt04)).getText().toString());
		stats.findViewById(R.id.okButton).performClick();
		assertTrue(stats.isFinishing());

		backend.stop();
		// With the backend stopped, a fresh dialog from the same intent must show NoConnection
		// where the time was.
		StatsDialogActivity offline = Robolectric.buildActivity(StatsDialogActivity.class, started).setup().get();
		waitFor(() -> ((TextView) offline.findViewById(R.id.txt05)).getText().length() > 0);
		assertEquals("NoConnection", ((TextView) offline.findViewById(R.id.txt4)).getText().toString());
		assertEquals("NoConnection", ((TextView) offline.findViewById(R.id.txt05)).getText().toString());
	}
}
