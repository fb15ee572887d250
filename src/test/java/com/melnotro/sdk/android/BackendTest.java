/*
 * Base class for the tests that need a server. JUnit runs startBackend before each test and
 * stopBackend after it, so every test gets a fresh server loaded from the catalogue file, a fixed
 * ANDROID_ID, CHESS installed and a new controller, with the SDK's static state cleared at both
 * ends. Subclasses call guest() to get a session, and it returns only once the background app-time
 * work has settled.
 */
package com.melnotro.sdk.android;

import android.app.Application;
import android.provider.Settings;

import com.dorvenia.backend.BackendStandIn;
import com.dorvenia.example.HostDevice;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.AppsModel;
import com.melnotro.sdk.android.model.data.AppAuthResponse;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in, points the SDK at it and installs the catalogue's first app, as a
 * host app's device would have it, then starts the SDK.
 */
public abstract class BackendTest {
	protected static final String CHESS = "com.example.chessclock";
	/**
	 * guest() registers with this digest, so the server must accept it for CHESS or every subclass
	 * test fails at its start.
	 */
	protected static final String CHESS_DIGEST = "5f1c2a9e0b7d4c3e8a6f9b2d1e0c7a4b3f8d6e21";
	protected static final String CHESS_DEVELOPER = "dev.example.games";
	protected static final String DEVICE_ID = "a1b2c3d4e5f60718";

	protected BackendStandIn backend;
	protected Application app;
	protected MelnotroController controller;

	@Before
	public void startBackend() throws Exception {
		// Clears whatever an earlier test left in the factory and helper before anything touches
		// the SDK.
		SdkTestSupport.restartSdk();
		backend = new BackendStandIn(Paths.get("stubs/backend/catalogue.json"));
		backend.start();
		app = RuntimeEnvironment.getApplication();
		// A fixed device id goes into secure settings before the controller exists, so every run
		// presents the same device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		HostDevice.pointSdkAt(app, backend.getUrl());
		HostDevice.install(app, CHESS);
		// Created only after the SDK is pointed at the server and CHESS is installed, so startup
		// already sees both.
		controller = MelnotroFactory.createInstance(app);
	}

	/**
	 * Registers the device as a guest for the first app, then waits for the thread that appAuth
	 * starts to fetch today's app time: its reply can start a sync of the units that would run
	 * alongside the test's next steps.
	 */
	protected AppAuthResponse guest() throws Exception {
		AppAuthResponse auth = controller.guestRegister(CHESS_DIGEST, CHESS);
		// Polls every 20 ms and stops once two polls in a row find no app-time frame on any
		// thread, or after 500 polls, about ten seconds; one quiet poll is not trusted, and
		// reaching the limit returns without failing.
		for (int quiet = 0, i = 0; quiet < 2 && i < 500; i++) {
			Thread.sleep(20);
			quiet = appTimeSyncRunning() ? 0 : quiet + 1;
		}
		return auth;
	}

	/**
	 * Searches the stacks of all live threads for a frame of any nested or anonymous class of
	 * AppsModel, whose names have the form AppsModel$..., and counts that as the app-time work
	 * still running.
	 */
	private static boolean appTimeSyncRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(AppsModel.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@After
	public void stopBackend() throws Exception {
		backend.stop();
		// Runs after the server stops, so the next test never reuses a controller pointed at a
		// closed port.
		SdkTestSupport.restartSdk();
	}
}
