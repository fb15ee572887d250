/*
 * Robolectric tests, against BackendTest's server, of the plan screens opened by intent: the plans
 * dialog, the plans fragment in a host activity, and the two welcome activities. Each test signs
 * in as a guest and builds the screen with the extras it reads. It clicks a plan row through
 * clickPlan, then polls with waitFor for the status or title text that the asynchronous
 * subscription writes. Outcomes are read from the result code, isFinishing and the controller's
 * isPlanSubscribed.
 */
package com.melnotro.sdk.android.ux;

import static com.melnotro.sdk.android.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenia.sdk.android.R;
import com.dorvenia.sdk.android.WelcomeActivity;
import com.melnotro.sdk.android.BackendTest;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.remote.IRemoteInterface;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanScreensTest extends BackendTest {
	private static final String APPTIME = CHESS + ".apptime";

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the plan list, then clicks the button of the row that shows the named plan. */
	private static void clickPlan(Activity activity, String name) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.listPlans);
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds a row for each index, whatever is on screen.
			// Rows without a txtName view are skipped.
			View row = list.getAdapter().getView(i, null, list);
			TextView txtName = (TextView) row.findViewById(R.id.txtName);
			if (txtName != null && txtName.getText().toString().equals(name)) {
				row.findViewById(R.id.btnAction).performClick();
				return;
			}
		}
		// Reached only when no row shows the name.
		throw new AssertionError("no row for " + name);
	}

	private Intent choosePlan() {
		Intent intent = new Intent(Constants.INTENT_ACTION_CHOOSE_PLAN);
		intent.putExtra(Constants.INTENT_KEY_PRODUCT, APPTIME);
		intent.putExtra(Constants.INTENT_KEY_APP_KEY_DIGEST, CHESS_DIGEST);
		return intent;
	}

	@Test
	public void planDialogSubscribesARowThenEndsWithItsResult() throws Exception {
		guest();
		ResolveInfo resolved = app.getPackageManager().resolveActivity(choosePlan(), 0);
		// Checks that the manifest maps INTENT_ACTION_CHOOSE_PLAN to PlansDialogActivity before
		// the activity is built directly.
		assertEquals(PlansDialogActivity.class.getName(), resolved.activityInfo.name);

		PlansDialogActivity dialog = Robolectric.buildActivity(PlansDialogActivity.class, choosePlan()).setup().get();
		clickPlan(dialog, "Trial");
		// Right after the click the title still says no plan, because the subscription completes
		// later; the waits below see its outcome.
		assertEquals("No plans subscribed", text(dialog, R.id.txtActivePlanTitle));

		waitFor(() -> shadowOf(dialog).getResultCode() == Activity.RESULT_OK);
		waitFor(() -> text(dialog, R.id.txtStatusMsg).equals("Congrats, Plan subscription succesful."));
		// Two seconds of looper time let any delayed close run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dialog.isFinishing());
		// Subscribing to Trial from the APPTIME dialog also leaves chessclock.analysis subscribed.
		assertTrue(controller.isPlanSubscribed(CHESS_DIGEST, "chessclock.analysis"));
	}

	@Test
	public void aPaidPlanNeedsTheDorveniaAppThenFailsUnpaid() throws Exception {
		guest();
		PlansDialogActivity dialog = Robolectric.buildActivity(PlansDialogActivity.class, choosePlan()).setup().get();

		clickPlan(dialog, "Club");
		// With no service resolving for the remote interface, the click opens an alert instead of
		// subscribing.
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(install.isShowing());
		assertTrue(shadowOf(install).getMessage().toString().startsWith("Dorvenia app required."));
		assertFalse(controller.isPlanSubscribed(CHESS_DIGEST, APPTIME));

		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = Constants.DORVENIA_APP_PACKAGE_NAME;
		service.serviceInfo.name = "RemoteService";
		// Registers a service for IRemoteInterface in DORVENIA_APP_PACKAGE_NAME, so the second
		// click gets past the alert. The request then fails, and the result is RESULT_CANCELED.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(IRemoteInterface.class.getName()).setPackage(Constants.DORVENIA_APP_PACKAGE_NAME), service);
		clickPlan(dialog, "Club");
		waitFor(() -> text(dialog, R.id.txtStatusMsg).equals("Oops, operation failed. Try again later."));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void planFragmentReloadsTheListAfterAChange() throws Exception {
		AppAuthResponse auth = guest();
		Intent intent = new Intent();
		// The fragment reads app name, developer, app, store and product from its host's intent.
		// The ids come from the guest auth.
		intent.putExtra(Constants.INTENT_KEY_APP_NAME, "Chess Clock");
		intent.putExtra(Constants.INTENT_KEY_DEVELOPER, auth.getDeveloperId());
		intent.putExtra(Constants.INTENT_KEY_APP, auth.getAppId());
		intent.putExtra(Constants.INTENT_KEY_STORE, auth.getStoreId());
		intent.putExtra(Constants.INTENT_KEY_PRODUCT, APPTIME);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlansListFragment()).commit();
		// Runs the add now, so the fragment's views exist for the title check and clickPlan.
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Plans for Chess Clock", host.getTitle().toString());

		clickPlan(host, "Lite");

		// Choosing Lite reloads the list in place: the title changes and the host stays open.
		waitFor(() -> text(host, R.id.txtActivePlanTitle).equals("You are on 'Lite' plan"));
		assertFalse(host.isFinishing());
	}

	private Intent welcome(boolean disposeAfterSub) {
		Intent intent = new Intent(Constants.INTENT_ACTION_WELCOME);
		intent.putExtra(Constants.INTENT_KEY_PRODUCT, APPTIME);
		intent.putExtra(Constants.INTENT_KEY_APP_KEY_DIGEST, CHESS_DIGEST);
		intent.putExtra(Constants.INTENT_KEY_APP, CHESS);
		intent.putExtra(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE, disposeAfterSub);
		return intent;
	}

	@Test
	public void welcomeShowsTheActivePlanThenTheInfoPageAndCloses() throws Exception {
		guest();
		controller.registerPlans(CHESS_DIGEST, List.of("chessclock.free"), null, null);
		assertEquals(WelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(welcome(false), 0).activityInfo.name);

		Intent withoutFlag = welcome(false);
		// Removes the flag, so WelcomeActivity runs with the extra absent rather than false.
		withoutFlag.removeExtra(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, withoutFlag).setup().get();

		// Polled because the text appears only once the free plan registered above has loaded.
		waitFor(() -> text(welcome, R.id.txtMainMsg).equals("You are on Lite Version\nRent this app for:-"));
		assertEquals(CHESS, text(welcome, R.id.txtTitle));
		assertEquals(CHESS + " is metered by Dorvenia", text(welcome, R.id.txtApp));
		welcome.findViewById(R.id.imgCloseIcon).performClick();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeAppDisposingAfterSubscribeShowsThePlanPageThenTheInfoPage() throws Exception {
		guest();

		WelcomeAppActivity welcome = Robolectric.buildActivity(WelcomeAppActivity.class, welcome(true)).setup().get();

		// With the flag true, WelcomeAppActivity opens on the plan page before its list gets an
		// adapter.
		assertEquals("Plan Subscription", text(welcome, R.id.txtTitle));
		waitFor(() -> ((ListView) welcome.findViewById(R.id.listPlans)).getAdapter() != null);
		assertEquals(CHESS + " is metered by Dorvenia", text(welcome, R.id.txtApp));
		welcome.findViewById(R.id.imgCloseIcon).performClick();
		assertTrue(welcome.isFinishing());
	}
}
