/*
 * Stand-in for part of the Google Play services sign-in client, which is served only as AARs and
 * talks to a sign-in service that no machine here has. See stubs/sdk/com/google/android/gms/README.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

	/**
	 * The default account, chosen at connect and kept for the device until it is cleared.
	 */
	public static final class Account {
		private volatile String mDefaultAccount;

		public String getAccountName(GoogleApiClient client) {
			return mDefaultAccount;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			mDefaultAccount = null;
		}

		/**
		 * The real Account API has no such public method; here connect calls it to record the
		 * chosen account.
		 */
		public void setDefaultAccount(String accountName) {
			mDefaultAccount = accountName;
		}
	}

	/**
	 * The stand-in holds no Google profiles, so there is never a current person.
	 */
	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}
}
