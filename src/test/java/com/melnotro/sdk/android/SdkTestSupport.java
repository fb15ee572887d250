package com.melnotro.sdk.android;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.sdk.android.controller.MelnotroFactory;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps static state between tests: this forgets the SDK's controller and database
 * helper, as when the host app's process ends.
 */
public final class SdkTestSupport {

	public static void restartSdk() throws Exception {
		Field field = MelnotroFactory.class.getDeclaredField("mapFairkets");
		field.setAccessible(true);
		((Map<?, ?>) field.get(null)).clear();
		OpenHelperManager.releaseHelper();
	}
}
