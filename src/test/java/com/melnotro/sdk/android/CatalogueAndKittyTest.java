/*
 * Checks the app catalogue order, the top picks, the kitty top-up and the test in-app purchase
 * flow. The catalogue and kitty tests run against the server from BackendTest and compare app ids,
 * with a star marking subscribed apps. The config test needs no session. The purchase test drives
 * TestInAppPurchase and its TestIAPActivity screen through Robolectric, passing the screen's
 * result code back by hand as a host activity's onActivityResult would.
 */
package com.melnotro.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvenia.example.HostDevice;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.Transaction;
import com.melnotro.sdk.android.model.iap.IInAppPurchase;
import com.melnotro.sdk.android.model.iap.google.IabResult;
import com.melnotro.sdk.android.model.iap.google.Purchase;
import com.melnotro.sdk.android.model.iap.test.TestIAPActivity;
import com.melnotro.sdk.android.model.iap.test.TestInAppPurchase;
import com.melnotro.sdk.android.util.UXUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueAndKittyTest extends BackendTest {
	private static final String TIDEPOOL = "com.example.tidepool";

	/**
	 * Turns apps into their ids with "*" appended to subscribed ones, so a single list assert
	 * checks both order and subscription; a subscribed TIDEPOOL, for example, becomes
	 * "com.example.tidepool*".
	 */
	private static List<String> ids(List<App> apps) {
		List<String> ids = new ArrayList<String>();
		for (App app : apps) {
			ids.add(app.getAppId() + (app.isSubscribed() ? "*" : ""));
		}
		return ids;
	}

	@Test
	public void appsListPutsInstalledBeforeSubscribed() throws Exception {
		guest();
		// Before any subscription CHESS comes first; it is the app BackendTest installed.
		assertEquals(List.of(CHESS, TIDEPOOL), ids(controller.getAppsList()));

		// Subscribes TIDEPOOL by app, developer and store id, because only CHESS has a digest
		// here; a subscribed app that is not installed still ranks after the installed CHESS.
		controller.registerPlans(TIDEPOOL, "dev.example.tools", "store.dorvenia.test", List.of("tidepool.free"), null, null);
		assertEquals(List.of(CHESS, TIDEPOOL + "*"), ids(controller.getAppsList()));

		// Once TIDEPOOL is installed as well, installed and subscribed ranks first, ahead of
		// CHESS, which is installed but not subscribed.
		HostDevice.install(app, TIDEPOOL);
		assertEquals(List.of(TIDEPOOL + "*", CHESS), ids(controller.getAppsList()));

		// With both apps installed and subscribed, the order returns to the one in the first
		// assert.
		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.free"), null, null);
		assertEquals(List.of(CHESS + "*", TIDEPOOL + "*"), ids(controller.getAppsList()));
	}

	@Test
	public void topPicksPutNotInstalledAppsFirst() throws Exception {
		guest();

		// NEW and TRENDING hold one app each in the catalogue; RECOMMENDED holds both and puts
		// TIDEPOOL, which is not installed at this point, ahead of the installed CHESS.
		assertEquals(List.of(CHESS), ids(controller.getTopPickApps(MelnotroController.TopPickType.NEW)));
		assertEquals(List.of(TIDEPOOL), ids(controller.getTopPickApps(MelnotroController.TopPickType.TRENDING)));
		assertEquals(List.of(TIDEPOOL, CHESS), ids(controller.getTopPickApps(MelnotroController.TopPickType.RECOMMENDED)));
	}

	@Test
	public void onlyTheTestPayinTopsUpTheKitty() throws Exception {
		guest();
		// A fresh guest has no balance row at all rather than a zero one, and the test payin lists
		// the test kitty SKU first.
		assertTrue(controller.getBalances().isEmpty());
		assertEquals(Constants.SKU_KITTY_CASH_TEST_1, controller.getPayinSkus(Constants.PAYIN_TEST).get(0).getSkuId());

		Transaction topup = new Transaction();
		topup.setPayinId(Constants.PAYIN_TEST);
		topup.setSkuId(Constants.SKU_KITTY_CASH_TEST_1);
		// The same Transaction is sent twice and both credits must count, giving one USD balance
		// of twice TEST_CREDIT_AMMOUNT rather than two rows or a replaced amount.
		controller.creditTopup(topup);
		controller.creditTopup(topup);
		Balance balance = controller.getBalances().get(0);
		assertEquals("USD", balance.getCurrency());
		assertEquals(2 * Constants.TEST_CREDIT_AMMOUNT, balance.getAmount(), 0.001f);

		// Only the payin id changes: a payin other than the test one is rejected with
		// TOPUP_REJECTED, even for the same SKU.
		topup.setPayinId("payin.card");
		try {
			controller.creditTopup(topup);
			fail("a card payin topped up the kitty");
		} catch (MelnotroException e) {
			assertEquals(ResultCodes.Kitty.TOPUP_REJECTED, e.getCode());
		}
	}

	@Test
	public void testPaymentsAndTheFeedbackAndHelpPagesComeFromTheConfig() throws Exception {
		// isTestPayment needs no session; an id that the config does not list counts as not a test
		// payment.
		assertTrue(UXUtil.isTestPayment(Constants.PAYIN_TEST));
		assertFalse(UXUtil.isTestPayment("payin.card"));
		assertFalse(UXUtil.isTestPayment("payin.unknown"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// openFeedback and openHelp each start an ACTION_VIEW intent, read here from the shadow's
		// queue of started activities in launch order.
		UXUtil.openFeedback(activity);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://help.example.org/feedback", opened.getDataString());
		UXUtil.openHelp(activity);
		assertEquals("https://help.example.org/faq", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Keeps the last result and purchase the flow reports; purchase stays null when the flow ends
	 * without one.
	 */
	private static class Outcome implements IInAppPurchase.OnIapPurchaseFinishedListener {
		IabResult result;
		Purchase purchase;

		@Override
		public void onIapPurchaseFinished(IabResult result, Purchase info) {
			this.result = result;
			this.purchase = info;
		}
	}

	/**
	 * Starts the purchase flow from the host, takes the intent it launched for a result and builds
	 * TestIAPActivity from exactly that intent, as the platform would.
	 */
	private TestIAPActivity launch(Activity host, TestInAppPurchase iap, Outcome outcome) {
		iap.launchPurchaseFlow(host, Constants.SKU_KITTY_CASH_TEST_1, IInAppPurchase.ITEM_TYPE_INAPP, Constants.ACTIVITY_REQUEST_IAP, outcome, "");
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TestIAPActivity.class, started).setup().get();
	}

	@Test
	public void testPurchaseBuysOnBuyAndFailsOnBack() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestInAppPurchase iap = new TestInAppPurchase(host);
		IabResult[] setup = new IabResult[1];
		// The next line reads the slot at once, so the setup callback is expected to run before
		// startSetup returns.
		iap.startSetup(result -> setup[0] = result);
		assertEquals(IInAppPurchase.BILLING_RESPONSE_RESULT_OK, setup[0].getResponse());

		Outcome bought = new Outcome();
		TestIAPActivity screen = launch(host, iap, bought);
		// The screen's own layout is the first child of the content frame, and its first child is
		// taken as the buy button.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		((Button) layout.getChildAt(0)).performClick();
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver the result back, so the code the screen set as it finished
		// is handed to handleActivityResult by hand, with the request code the flow was launched
		// with.
		iap.handleActivityResult(Constants.ACTIVITY_REQUEST_IAP, shadowOf(screen).getResultCode(), null);
		assertEquals(IInAppPurchase.BILLING_RESPONSE_RESULT_OK, bought.result.getResponse());
		assertEquals(Constants.SKU_KITTY_CASH_TEST_1, bought.purchase.getSku());

		Outcome cancelled = new Outcome();
		screen = launch(host, iap, cancelled);
		// Pressing back instead of buying leaves a result that handleActivityResult reports as
		// USER_CANCELED, with no purchase.
		screen.onBackPressed();
		iap.handleActivityResult(Constants.ACTIVITY_REQUEST_IAP, shadowOf(screen).getResultCode(), null);
		assertEquals(IInAppPurchase.BILLING_RESPONSE_RESULT_USER_CANCELED, cancelled.result.getResponse());
		assertNull(cancelled.purchase);
	}
}
