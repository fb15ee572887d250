package com.dorvenia.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenia.backend.BackendStandIn;
import com.dorvenia.sdk.android.R;
import com.melnotro.sdk.android.ux.PlansDialogActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example host app under Robolectric against the backend stand-in:
 * mvn -B -ntp -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		BackendStandIn backend = new BackendStandIn(Paths.get("stubs/backend/catalogue.json"));
		backend.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e7f19c2a4d86b30");
			HostDevice.pointSdkAt(app, backend.getUrl());
			HostDevice.install(app, HostAppActivity.PACKAGE_NAME);
			HostAppActivity.say("backend stand-in at " + backend.getUrl());

			HostAppActivity host = Robolectric.buildActivity(HostAppActivity.class).setup().get();
			host.awaitWork();
			Intent started = shadowOf(host).getNextStartedActivity();

			PlansDialogActivity dialog = Robolectric.buildActivity(PlansDialogActivity.class, started).setup().get();
			ListView list = (ListView) dialog.findViewById(R.id.listPlans);
			for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			TextView title = (TextView) dialog.findViewById(R.id.txtActivePlanTitle);
			HostAppActivity.say("plan chooser: " + title.getText());
			ListAdapter rows = list.getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				View row = rows.getView(i, null, list);
				TextView name = (TextView) row.findViewById(R.id.txtName);
				Button action = (Button) row.findViewById(R.id.btnAction);
				HostAppActivity.say("  row: " + (name == null ? "(active plan, no row)"
						: name.getText() + " - " + (action.getVisibility() == View.VISIBLE ? "button shown" : "no button")));
			}
			assertEquals(3, rows.getCount());
		} finally {
			backend.stop();
		}
	}
}
