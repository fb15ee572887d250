package com.dorvenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
 * authenticates installed and signed with a certificate, and the SDK's config pointing at the
 * server (here the backend stand-in on this machine).
 */
public final class HostDevice {
	public static final String INSTALLER = "com.android.vending";

	public static void pointSdkAt(Application app, String serverUrl) {
		Util.getSharedPref(app).edit()
				.putString(ConfigHandler.PREF_KEY_CONFIG, "{\"appSDK\":{\"prodUrl\":\"" + serverUrl + "\"}}")
				.commit();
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
