package com.dorvenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.util.Util;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device side that a host app finds on a real phone: its own package and the package it
 * authenticates installed and signed with a certificate, and the SDK's config fetched from the
 * server (here the backend stand-in on this machine).
 */
public final class HostDevice {
	public static final String INSTALLER = "com.android.vending";

	/**
	 * Fetches the SDK's config from the server, as the SDK does, and waits until it is saved.
	 */
	public static void pointSdkAt(Application app, String serverUrl) throws InterruptedException {
		SharedPreferences prefs = Util.getSharedPref(app);
		ConfigHandler.refreshConfig(serverUrl + "/auth/preauth/blsettings", prefs);
		for (int i = 0; i < 500 && prefs.getString(ConfigHandler.PREF_KEY_CONFIG, null) == null; i++) {
			Thread.sleep(20);
		}
		if (prefs.getString(ConfigHandler.PREF_KEY_CONFIG, null) == null) {
			throw new IllegalStateException("No config from " + serverUrl);
		}
	}

	public static void install(Application app, String packageName) throws Exception {
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		Signature signature = certificate();
		packageManager.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.signatures = new Signature[] { signature };
		packageManager.installPackage(info);
		app.getPackageManager().setInstallerPackageName(packageName, INSTALLER);
	}

	private static Signature certificate() throws Exception {
		try (InputStream pem = HostDevice.class.getResourceAsStream("/host-cert.pem")) {
			return new Signature(CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded());
		}
	}
}
