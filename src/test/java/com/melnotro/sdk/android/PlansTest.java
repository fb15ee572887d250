/*
 * Checks plan listing and subscription for CHESS against the server from BackendTest: plans are
 * listed per product, subscribed with registerPlans and checked with isPlanSubscribed and
 * isFreePlanSubscribed. registerPlans and getPlanList are called both with the digest and with the
 * developer, store and app ids from the guest's auth response, and the same outcome is expected
 * either way. A paid plan needs a kitty balance, so the second test tops up through the test payin
 * first.
 */
package com.melnotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.Transaction;
import com.melnotro.sdk.android.model.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlansTest extends BackendTest {
	private static final String APPTIME = CHESS + ".apptime";

	/**
	 * Keeps the ids of the plans the user has, in list order, so an empty result means nothing is
	 * subscribed for that product.
	 */
	private static List<String> enabled(List<Plan> plans) {
		List<String> ids = new ArrayList<String>();
		for (Plan plan : plans) {
			if (plan.isEnabledForUser()) {
				ids.add(plan.getId());
			}
		}
		return ids;
	}

	@Test
	public void plansAndProductsShowWhatIsSubscribed() throws Exception {
		AppAuthResponse auth = guest();
		// The apptime product offers three plans, and none is enabled before registerPlans.
		List<Plan> plans = controller.getPlanList(CHESS_DIGEST, APPTIME);
		assertEquals(3, plans.size());
		assertTrue(enabled(plans).isEmpty());

		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.free"), null, null);

		// The analysis product offers two plans, neither enabled, so subscribing chessclock.free
		// affected only the apptime product.
		plans = controller.getPlanList(auth.getDeveloperId(), auth.getStoreId(), auth.getAppId(), "chessclock.analysis");
		assertEquals(2, plans.size());
		assertTrue(enabled(plans).isEmpty());
		assertEquals(List.of("chessclock.free"), enabled(controller.getPlanList(CHESS_DIGEST, APPTIME)));
		for (Product product : controller.getProductList(auth.getDeveloperId(), auth.getAppId())) {
			// Only the apptime product reports enabled; the product id is the assert message so
			// that a failure names the product.
			assertEquals(product.getId(), product.getId().equals(APPTIME), product.isEnabled());
		}
	}

	@Test
	public void aPaidPlanIsUnpaidUntilTheKittyHoldsItsPriceAndLocalUnitsFollow() throws Exception {
		AppAuthResponse auth = guest();
		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.free"), null, null);
		assertTrue(controller.isFreePlanSubscribed(CHESS_DIGEST, APPTIME));
		try {
			// Switching from free to paid with no balance fails with INSUFFICIENT_BALANCE; the
			// second list names the plans being left.
			controller.registerPlans(CHESS_DIGEST, List.of("chessclock.paid"), List.of("chessclock.free"), null);
			fail("an unpaid plan was subscribed");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Consumption.INSUFFICIENT_BALANCE, e.getCode());
		}

		Transaction topup = new Transaction();
		topup.setPayinId(Constants.PAYIN_TEST);
		topup.setSkuId(Constants.SKU_KITTY_CASH_TEST_1);
		controller.creditTopup(topup);
		// After one test top-up the same switch succeeds: the paid plan covers the analysis
		// product, and the free plan on apptime is gone.
		controller.registerPlans(auth.getAppId(), auth.getDeveloperId(), auth.getStoreId(), List.of("chessclock.paid"), List.of("chessclock.free"), null);

		assertTrue(controller.isPlanSubscribed(CHESS_DIGEST, "chessclock.analysis"));
		assertFalse(controller.isFreePlanSubscribed(CHESS_DIGEST, APPTIME));
	}

	@Test
	public void subscriptionIsReadFromLocalUnitsSyncingOnceWhenThereAreNone() throws Exception {
		guest();
		assertFalse(controller.isPlanSubscribed(CHESS_DIGEST, APPTIME));
		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.trial"), null, null);

		DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		// Deletes every local unit row behind the SDK's back, so the next check finds none and
		// must sync once from the server.
		helper.getAvailableUnitsDao().deleteBuilder().delete();
		OpenHelperManager.releaseHelper();

		// The trial plan counts as subscribed but not as the free plan.
		assertTrue(controller.isPlanSubscribed(CHESS_DIGEST, APPTIME));
		assertFalse(controller.isFreePlanSubscribed(CHESS_DIGEST, APPTIME));
	}
}
