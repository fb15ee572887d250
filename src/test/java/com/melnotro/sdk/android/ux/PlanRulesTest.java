/*
 * Robolectric unit tests of plan rules on the UI side. They check how a parsed server response
 * links plans to products and enables products. They check which title and description
 * PlanListView shows for a list of plans, and which plans EfficientAdapter treats as active or as
 * the free fallback. Plans are built in memory by plan(). PlanListView's private members are
 * reached by reflection, so renaming them makes these tests throw NoSuchFieldException or
 * NoSuchMethodException.
 */
package com.melnotro.sdk.android.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvenia.sdk.android.R;
import com.google.gson.Gson;
import com.melnotro.sdk.android.SdkTestSupport;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.ProductPlanLink;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

	@After
	public void tearDown() throws Exception {
		SdkTestSupport.restartSdk();
	}

	/**
	 * The name equals the id, so the titles checked below quote the id, as in 'Club'.
	 */
	private static Plan plan(String id, String type, boolean enabled, String status) {
		Plan plan = new Plan();
		plan.setId(id);
		plan.setName(id);
		plan.setPlanType(type);
		plan.setEnabledForUser(enabled);
		plan.setStatusMessage(status);
		return plan;
	}

	private static List<String> ids(Iterable<ProductPlanLink> links) {
		List<String> ids = new ArrayList<String>();
		for (ProductPlanLink link : links) {
			ids.add(link.getId());
		}
		// Sorting keeps the assertions independent of the order in which links were added.
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void responseLinksPlansToProductsAndEnablesProductsOfEnabledPlans() {
		// Gson's fromJson parses leniently, which is why the unquoted keys and single quotes are
		// accepted.
		String json = "{status:0,response:{appPlans:{"
				+ "planInfo:[{id:'p1',enabledForUser:false},{id:'p2',enabledForUser:true},{id:'p3',enabledForUser:true}],"
				+ "product:[{id:'a',plans:[{id:'p1'},{id:'p2'}]},{id:'b',plans:[{id:'p1'}]},{id:'c',plans:[{id:'P3'}]}]}}}";
		NetworkResponseObject.Response response = new Gson().fromJson(json, NetworkResponseObject.class).getResponse();

		List<Product> products = response.getProductList();
		List<Plan> plans = response.getPlanList();

		// p1 is linked from a and b, p2 from a only, and p3 from c through the id 'P3', so linking
		// ignores case.
		assertEquals(List.of("a", "b"), ids(plans.get(0).getProducts()));
		assertEquals(List.of("a"), ids(plans.get(1).getProducts()));
		assertEquals(List.of("c"), ids(plans.get(2).getProducts()));
		// a is enabled through p2, and b links only the disabled p1. c links the enabled p3
		// through 'P3', yet stays disabled, so enabling compares ids exactly.
		assertTrue(products.get(0).isEnabled());
		assertFalse(products.get(1).isEnabled());
		assertFalse("a link that differs in case enables nothing", products.get(2).isEnabled());
	}

	/**
	 * Sets the private mReadOnly flag and calls refreshActivePlanInfo directly. Returns the title,
	 * and the description or null when the description is not visible.
	 */
	private String[] activePlanTexts(boolean readOnly, Plan... plans) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlanListView view = new PlanListView(activity, null);
		Field field = PlanListView.class.getDeclaredField("mReadOnly");
		field.setAccessible(true);
		field.set(view, readOnly);
		Method refresh = PlanListView.class.getDeclaredMethod("refreshActivePlanInfo", List.class);
		refresh.setAccessible(true);
		refresh.invoke(view, List.of(plans));
		TextView desc = (TextView) view.findViewById(R.id.txtActivePlanDesc);
		return new String[] { ((TextView) view.findViewById(R.id.txtActivePlanTitle)).getText().toString(),
				desc.getVisibility() == View.VISIBLE ? desc.getText().toString() : null };
	}

	@Test
	public void activePlanTexts() throws Exception {
		// The cases, in order, are:
		assertEquals("No plans subscribed", activePlanTexts(false, plan("Lite", "free", false, null))[0]);
		assertEquals("Available Plans", activePlanTexts(true, plan("Lite", "free", true, null))[0]);

		String[] texts = activePlanTexts(false, plan("Lite", "free", true, null), plan("Club", "paid", true, "Renews monthly"));
		assertEquals("You are on 'Club' plan", texts[0]);
		assertEquals("Renews monthly", texts[1]);

		texts = activePlanTexts(false, plan("Trial", "trial", true, "2h 10m left"), plan("Club", "paid", true, null));
		assertEquals("You are on 'Trial' plan", texts[0]);
		assertEquals("2h 10m left", texts[1]);

		texts = activePlanTexts(false, plan("Trial", "trial", true, "0h 0m left"));
		assertEquals("Trial plan expired", texts[0]);
		assertEquals("Subscribe to another plan!", texts[1]);

		assertNull(activePlanTexts(false, plan("Lite", "free", true, " "))[1]);
	}

	@Test
	public void aChangeUnsubscribesTheActivePlansAndFallsBackFromPaidToTheFirstFreePlan() {
		// Both methods under test run with null or false for every other constructor argument, and
		// with an activity that is created but never set up.
		PlanListView.EfficientAdapter adapter = new PlanListView.EfficientAdapter(null,
				Robolectric.buildActivity(Activity.class).get(), null, null, null, null, null, false, null, null, null, false, false);
		List<Plan> plans = List.of(plan("t", "trial", true, null), plan("f1", "free", false, null),
				plan("p", "paid", true, null), plan("f2", "free", false, null));

		// Active plans are the enabled ones, in input order. With none enabled the result is null,
		// not an empty list.
		assertEquals(List.of("t", "p"), adapter.getActivePlanList(plans));
		assertNull(adapter.getActivePlanList(List.of(plan("f1", "free", false, null))));
		// f1 and f2 are both free, but only the first is returned. With no free plan the result is
		// null.
		assertEquals(List.of("f1"), adapter.getFreePlans(plans));
		assertNull(adapter.getFreePlans(List.of(plan("p", "paid", true, null))));
	}
}
