/*
 * Stand-in for part of the Google Play services sign-in client, which is served only as AARs and
 * talks to a sign-in service that no machine here has. See stubs/sdk/com/google/android/gms/README.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/**
	 * A token for the account and scope: both, Base64-encoded. The account must be on the device.
	 */
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				// The token is just account and scope encoded, where the real method fetches an
				// OAuth token.
				String grant = accountName + " " + scope;
				return Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			}
		}
		throw new GoogleAuthException("Unknown account: " + accountName);
	}
}
