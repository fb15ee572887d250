/*
 * Holds helpers shared by the SDK tests: restartSdk drops the cached controllers and releases the
 * database helper, and waitFor polls a condition while running the main looper.
 */
package com.melnotro.sdk.android;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.sdk.android.controller.MelnotroFactory;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static state between tests: this forgets the SDK's controller and database
 * helper, as when the host app's process ends.
 */
public final class SdkTestSupport {

	public static void restartSdk() throws Exception {
		// Empties the factory's static mapFairkets map by reflection, so the next createInstance
		// cannot return a cached controller; releaseHelper then drops one ORMLite helper
		// reference.
		Field field = MelnotroFactory.class.getDeclaredField("mapFairkets");
		field.setAccessible(true);
		((Map<?, ?>) field.get(null)).clear();
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Runs the main looper until the condition holds, while the SDK's threads work; fails after
	 * ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks every 20 ms for up to 500 tries, running due main-looper tasks each time so that
		// callbacks posted there can make the condition true; the final assert reports a timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
