/*
 * Stand-in for part of the Google Play services sign-in client, which is served only as AARs and
 * talks to a sign-in service that no machine here has. See stubs/sdk/com/google/android/gms/README.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
