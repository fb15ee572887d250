/*
 * Stand-in for part of the Google Play services sign-in client, which is served only as AARs and
 * talks to a sign-in service that no machine here has. See stubs/sdk/com/google/android/gms/README.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

	interface Name {
		String getGivenName();

		String getFamilyName();
	}

	interface Image {
		String getUrl();
	}

	Name getName();

	Image getImage();

	String getCurrentLocation();
}
