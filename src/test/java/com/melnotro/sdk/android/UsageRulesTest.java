/*
 * Exercises consume, canConsume and procure on rows written straight into the database, with a
 * local HttpServer that counts requests to the consume path. setUp points the saved config at that
 * server with short ping windows (fast 10 s, slow 100 s, events limit 3, retry count 2), stores a
 * session key and an auth row for DIGEST, and only then creates the controller, so it starts with
 * that config and session. Timed pushes are driven by moving the main looper's clock forward, and
 * waitFor then lets the push thread finish.
 */
package com.melnotro.sdk.android;

import static com.melnotro.sdk.android.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The usage rules on local rows, with a session held only locally and a server that counts the
 * consume pushes it is sent and answers them, or fails them with HTTP 500 when told to.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageRulesTest {
	private static final String DIGEST = "d1";
	private static final String PAID = "p.paid";
	private static final String FREE = "p.free";

	private HttpServer server;
	/**
	 * Incremented on the server's handler thread and read on the test thread, hence atomic.
	 */
	private final AtomicInteger pushes = new AtomicInteger();
	/**
	 * Set by the test thread and read by the handler, hence volatile.
	 */
	private volatile boolean failing;
	private Application app;
	private DatabaseHelper db;
	private MelnotroController controller;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.restartSdk();
		// Port 0 lets the system pick a free port, which is read back when the config URL is
		// written below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/api/user/consume")) {
				pushes.incrementAndGet();
			}
			// Every path gets the same JSON body; failing changes only the status to 500, and only
			// consume-path requests are counted.
			byte[] body = "{\"status\":0,\"response\":{\"lastUpdate\":0}}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(failing ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		app = RuntimeEnvironment.getApplication();
		// Written with commit rather than apply, so the values are stored before the controller
		// below reads them.
		Util.getSharedPref(app).edit()
				.putString(ConfigHandler.PREF_KEY_CONFIG, "{\"appSDK\":{\"prodUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\","
						+ "\"fastConsumePing\":{\"eventsLimit\":3,\"timeLimit\":10,\"retryCount\":2,\"retryInterval\":4,\"maxEventsForEachBatch\":50},"
						+ "\"slowConsumePing\":{\"eventsLimit\":3,\"timeLimit\":100,\"retryCount\":2,\"retryInterval\":4,\"maxEventsForEachBatch\":50}}}")
				.putString(Constants.PREF_KEY_SESSION_KEY, "local-session")
				.commit();
		db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		AppAuthResponse auth = new AppAuthResponse();
		auth.setAppKeyDigest(DIGEST);
		auth.setDeveloperId("dev");
		auth.setAppId("app");
		auth.setStoreId("store");
		auth.setChallengeSignature("signature");
		// The auth row maps DIGEST to the dev, app and store ids that the unit rows below use.
		DBUtil.createOrUpdate(db, auth);
		controller = MelnotroFactory.createInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		OpenHelperManager.releaseHelper();
		SdkTestSupport.restartSdk();
	}

	/**
	 * Writes or replaces the unit row for one product; canConsume's test relies on the replacing
	 * when it rewrites PAID three times.
	 */
	private void units(String productId, long credit, long paid, long maxAllowed, long planRemaining) throws Exception {
		AvailableUnit unit = new AvailableUnit();
		unit.setDeveloperId("dev");
		unit.setStoreId("store");
		unit.setAppId("app");
		unit.setProductId(productId);
		unit.setCreditUnits(credit);
		unit.setPaidUnits(paid);
		unit.setMaxAllowedUnits(maxAllowed);
		unit.setPlanRemainingUnits(planRemaining);
		unit.setTrackerCookie("cookie-" + productId);
		DBUtil.createOrUpdate(db, unit);
	}

	/**
	 * Queues a one-unit event directly, so the pending count can approach the events limit without
	 * calling consume.
	 */
	private void queuedEvent(boolean free) throws Exception {
		ConsumeEvent event = new ConsumeEvent();
		event.setAppId("app");
		event.setProductId(free ? FREE : PAID);
		event.setEventTime(new Date());
		event.setConsumedUnits(1);
		event.setFreePlanEvent(free);
		DBUtil.create(db, event);
	}

	/**
	 * Moves the main looper's clock forward and runs whatever falls due, which is how the ping
	 * timers fire without real waiting.
	 */
	private static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Expects canConsume of this many PAID units to throw with the given code.
	 */
	private void assertCode(int code, int units) {
		try {
			controller.canConsume(DIGEST, PAID, units);
			fail("consuming " + units + " units was allowed");
		} catch (MelnotroException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void canConsumeSaysWhatTheUserMustDo() throws Exception {
		// Without a session nothing is synced, so the local rows stand.
		Util.getSharedPref(app).edit().remove(Constants.PREF_KEY_SESSION_KEY).commit();
		SdkTestSupport.restartSdk();
		controller = MelnotroFactory.createInstance(app);
		// No unit row exists yet, so the answer is PRODUCT_NOT_SUBSCRIBED.
		assertCode(ResultCodes.Product.PRODUCT_NOT_SUBSCRIBED, 5);
		// Every row below keeps 3 paid units and asks for 5. With maxAllowed 10 the answer is that
		// procuring is allowed; with maxAllowed 0 the answer depends on planRemaining, where 4
		// (below 5) asks for a paid subscription and 10 gives INSUFFICIENT_BALANCE.
		units(PAID, 0, 3, 10, 10);
		controller.canConsume(DIGEST, PAID, 3);
		assertCode(ResultCodes.Consumption.NOT_ALLOWED_BUT_PROCURE_ALLOWED, 5);
		units(PAID, 0, 3, 0, 4);
		assertCode(ResultCodes.Consumption.NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED, 5);
		units(PAID, 0, 3, 0, 10);
		assertCode(ResultCodes.Consumption.INSUFFICIENT_BALANCE, 5);
	}

	@Test
	public void aPaidEventIsPushedAfterTheFastTimeLimitAndAFreeOneAfterTheSlow() throws Exception {
		units(PAID, 0, 100, 0, 100);
		// Credit at Integer.MAX_VALUE makes the FREE row uncapped.
		units(FREE, Integer.MAX_VALUE, 0, 0, Integer.MAX_VALUE);

		controller.consume(DIGEST, PAID, 5);
		// 100 paid units less 5 leaves 95 at once, before any push.
		assertEquals(95, DBUtil.getAvailableUnits(db, "dev", "store", "app", PAID).getAvailUnits());
		// At 9 s the fast limit of 10 s has not passed, so nothing has been pushed; the tenth
		// second sends the queued paid event.
		advance(9);
		assertEquals(0, pushes.get());
		advance(1);
		waitFor(() -> DBUtil.countOfConsumeEvents(db, false) == 0);

		controller.consume(DIGEST, FREE, 5);
		// The uncapped free row is not reduced, and its event waits for the slow limit of 100 s,
		// still queued at 99.
		assertEquals(Integer.MAX_VALUE, DBUtil.getAvailableUnits(db, "dev", "store", "app", FREE).getAvailUnits());
		advance(99);
		assertEquals(1, DBUtil.countOfConsumeEvents(db, true));
		advance(1);
		waitFor(() -> DBUtil.countOfConsumeEvents(db, true) == 0);
		// One push for the paid event and one for the free event, two in all.
		assertEquals(2, pushes.get());
	}

	@Test
	public void pingWaitsWhatIsLeftSinceTheLastOneOrGoesAtOnceAtTheEventsLimit() throws Exception {
		units(PAID, 0, 100, 0, 100);
		SharedPreferences prefs = Util.getSharedPref(app);
		// Backdates the last fast ping by 4 s, so with the 10 s limit the next ping is due 6 s
		// after the consume rather than 10.
		prefs.edit().putLong(Constants.PREF_KEY_PREV_FAST_CONSUME_PING_TS, System.currentTimeMillis() - 4000).commit();
		// One queued event plus the consume makes 2, below the events limit of 3, so the timer
		// decides when the push goes.
		queuedEvent(false);

		controller.consume(DIGEST, PAID, 1);
		advance(5);
		assertEquals(0, pushes.get());
		advance(1);
		waitFor(() -> DBUtil.countOfConsumeEvents(db, false) == 0);
		assertEquals(1, pushes.get());

		// Two queued events plus this consume reach the events limit of 3, so the push goes at
		// once without moving the clock.
		queuedEvent(false);
		queuedEvent(false);
		controller.consume(DIGEST, PAID, 1);
		waitFor(() -> pushes.get() == 2);
	}

	@Test
	public void aFailedPushKeepsItsEventsAndIsRetriedRetryCountTimes() throws Exception {
		units(PAID, 0, 100, 0, 100);
		// Every reply is now 500, so no push succeeds.
		failing = true;

		controller.consume(DIGEST, PAID, 5);
		// A second at a time, so that each retry is scheduled before the clock passes it.
		for (int second = 0; second < 60; second++) {
			advance(1);
			Thread.sleep(50);
		}
		// One first push plus retryCount 2 retries makes 3 requests, and the event is still queued
		// afterwards.
		assertEquals(3, pushes.get());
		assertEquals(1, DBUtil.countOfConsumeEvents(db, false));
	}

	@Test
	public void todaysUsageAddsUpAndStartsAgainOnANewDay() throws Exception {
		SharedPreferences prefs = Util.getSharedPref(app);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The day's usage is kept under the app id followed by the product id, as date/total; a
		// total from another date is dropped rather than added to, so 40 does not carry over.
		prefs.edit().putString("app" + PAID, "2020-01-01/40").commit();

		controller.procure(DIGEST, PAID, 5);
		assertEquals(today + "/5", prefs.getString("app" + PAID, null));
		controller.procure(DIGEST, PAID, 7);
		assertEquals(today + "/12", prefs.getString("app" + PAID, null));
	}

	@Test
	public void uncappedUnitsAreNeverDeducted() {
		AvailableUnit unit = new AvailableUnit();
		unit.setPaidUnits(30);
		unit.setCreditUnits(20);
		// Without a max, the available units are paid plus credit, 30 + 20 = 50, and deducting 5
		// leaves 45.
		unit.computeAvailUnits();
		unit.deductUnits(5);
		assertEquals(45, unit.getAvailUnits());

		// Paid at Integer.MAX_VALUE makes the row uncapped: after recomputing, deductUnits leaves
		// MAX_VALUE unchanged.
		unit.setPaidUnits(Integer.MAX_VALUE);
		unit.computeAvailUnits();
		unit.deductUnits(5);
		assertEquals(Integer.MAX_VALUE, unit.getAvailUnits());
	}
}
